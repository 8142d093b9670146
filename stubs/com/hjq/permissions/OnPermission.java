// Stand-in for XXPermissions (com.hjq.permissions, not on Maven Central): the result of a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** Some or all (all == true) of the permissions are granted. */
    void hasPermission(List<String> granted, boolean all);

    /** Some are denied; never == true when the user chose not to be asked again. */
    void noPermission(List<String> denied, boolean never);
}
