/*
 * Holds one public, mutable static string that other code can read.
 */
package com.velvovel.pep.ceres;

public class AppConfig {
    // Server user login url
    public static String URL_LOGIN = "http://app.example/android/getUser";

}
