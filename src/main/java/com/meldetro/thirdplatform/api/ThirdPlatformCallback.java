/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package com.meldetro.thirdplatform.api;

public interface ThirdPlatformCallback {
}
