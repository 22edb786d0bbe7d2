/*
 * Plain holder for one request summary: id, date, requestor, title, status.
 */
package com.velvovel.pep.ceres;

public class History {
    String id_request;
    String tanggal;
    String requestor;
    String judul;
    String status;
}
