/*
 * Wraps one mutable Boolean that defaults to false; as a plain class, its equality is reference
 * identity.
 */
package com.models

class EventOrderRefersh(var boolean: Boolean = false)
