/*
 * Supplies the base URL that every backend request starts with; tests reassign it, so it is not
 * final.
 */
package com.selbetix.charger;

/**
 * Where the backend server is. The system property charger.baseUrl overrides the default, the
 * backend stand-in started on port 8080 of this machine (see README).
 */
public class AppConfig {
    public static String baseUrl = System.getProperty("charger.baseUrl", "http://127.0.0.1:8080");
}
