/*
 * A run state with exactly two values, STARTED and STOPPED.
 */
package com.ralrano.trackingapp.Utils

enum class ServiceState {
    STARTED,
    STOPPED,
}
