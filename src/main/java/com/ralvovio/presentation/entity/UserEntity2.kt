package com.ralvovio.presentation.entity

import com.ralvovio.presentation.bean.User

/**
 * The nested data field lets a wrapper hold another UserEntity2 of the same shape.
 */
class UserEntity2 : User() {
    var data: UserEntity2? = null
}
