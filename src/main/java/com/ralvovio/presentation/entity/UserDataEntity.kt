package com.ralvovio.presentation.entity

import com.ralvovio.presentation.bean.User

/**
 * The nested data field lets a wrapper hold another UserDataEntity of the same shape.
 */
class UserDataEntity : User() {
    /**
     * Null when there is no inner object; an inner object can nest again.
     */
    var data: UserDataEntity? = null
}
