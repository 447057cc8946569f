/*
 * Wraps one mutable Boolean that defaults to false; as a plain class, instances compare by
 * identity.
 */
package com.models

class EventCartModel(var boolean: Boolean = false)
