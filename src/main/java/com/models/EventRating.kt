package com.models

/**
 * Posted on the default EventBus when an order's rating or status changes, so that order lists refresh.
 */
class EventRating
