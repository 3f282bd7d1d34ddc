/*
 * Holds the SDK's event names and the game's base action codes as constants.
 */
package com.belrevex.open.fastaccess.channel;

import java.util.Arrays;
import java.util.List;

public class UserExtDataKeys {
    /**
     * The SDK's own events.
     */
    public enum Action {
        /**
         * EquipmentDataSender sends name() as the action field, so renaming a constant changes
         * what the server receives.
         */
        login_channel, sdk_pay
    }

    /**
     * The game's base actions: 1 enter server, 2 level up, 3 create role.
     */
    public static final List<String> BASE_ATION_LIST = Arrays.asList("1", "2", "3");
}
