// Stand-in for runtime-permission's PermissionException: the permissions the user denied.
package com.github.florent37.runtimepermission.kotlin;

import java.util.List;

public class PermissionException extends Exception {
    private final List<String> denied;

    public PermissionException(List<String> denied) {
        this.denied = denied;
    }

    public List<String> getDenied() {
        return denied;
    }
}
