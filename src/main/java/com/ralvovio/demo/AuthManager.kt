/*
 * Groups two enums naming sign-in outcomes and drawer open/close states.
 */
package com.ralvovio.demo

object AuthManager {
    enum class SignInStatus {
        Error,
        None,
        User
    }

    enum class DrawerState {
        Open,
        Close
    }
}
