/*
 * An empty final class with no fields or methods.
 */
package com.mireto.mobileplatform;

public final class PlatformMarker {
}
