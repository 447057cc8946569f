package com.evlato

/**
 * The delivery partner of a tracked order.
 */
class Driver
