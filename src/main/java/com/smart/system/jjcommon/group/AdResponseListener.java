/*
 * Marker interface with no methods, used as the per-entry listener type passed through the
 * request-task hooks.
 */
package com.smart.system.jjcommon.group;

import java.io.Serializable;

public interface AdResponseListener extends Serializable
{
}
