package com.stepstone.stepper

/**
 * Stand-in for the stepper library's VerificationError: the message of a step that may not be left.
 */
class VerificationError(val errorMessage: String)
