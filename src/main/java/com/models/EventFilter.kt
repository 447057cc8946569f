/*
 * Wraps one mutable String; as a data class, two instances are equal when their strings are equal.
 */
package com.models

data class EventFilter(var string: String = "")
