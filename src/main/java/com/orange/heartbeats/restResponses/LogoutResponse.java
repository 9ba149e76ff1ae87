/*
 * An empty response type; it declares no fields and carries no data.
 */
package com.orange.heartbeats.restResponses;

public class LogoutResponse {

}
