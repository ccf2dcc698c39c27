/*
 * Closed set of outcomes for contact edit checks, so a caller can match every case with an
 * exhaustive when.
 */
package com.lanvino.voip.ui.main.contacts

/**
 * Outcome of checking an edited contact or friend before it is saved; every value but OK names
 * what is missing or wrong.
 */
enum class EContactEditValidationResult {
    OK,
    NoName,
    NoNickname,
    ExistingNickName,
    NoExtension,
    NoPhoneNumber,
    NumberMatchesVm,
    NoSoftphoneDomain,
    SoftphoneNotValid,
    UnknownError
}
