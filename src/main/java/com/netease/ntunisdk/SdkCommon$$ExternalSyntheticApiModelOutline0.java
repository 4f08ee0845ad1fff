/*
 * Declares an empty final class with no members or behaviour.
 */
package com.netease.ntunisdk;

public final class SdkCommon$$ExternalSyntheticApiModelOutline0 {}
