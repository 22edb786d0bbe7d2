/*
 * Holds five package-private string fields with no behavior of its own.
 */
package com.velvovel.pep.ceres;

public class Countries {
	String id_request;
	String tanggal;
	String judul;
	String requestor;
	String status;
}
