/*
 * Four named OAuth grant flows, kept as plain enum constants.
 */
package com.pelrador.client.auth;

public enum OAuthFlow {
    accessCode, implicit, password, application
}
