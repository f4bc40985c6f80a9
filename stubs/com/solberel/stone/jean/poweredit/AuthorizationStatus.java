// Stand-in for the sign-in service's answer to an authorization request.
package com.solberel.stone.jean.poweredit;

public enum AuthorizationStatus {
    AUTHORIZATION_STATUS_ALLOWED,
    AUTHORIZATION_STATUS_DENIED,
    AUTHORIZATION_STATUS_CANCELED
}
