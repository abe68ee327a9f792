/*
 * An open class with no members, so other types can extend it.
 */
package com.ralvovio.presentation.entity

open class ResponseEntity
