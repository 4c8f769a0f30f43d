/*
 * Holds a single process-wide lifecycle state in an eagerly created singleton; it starts as
 * UNKNOWN and changes only through setState.
 */
package com.smart.system.jjcommon.group;

public class LifecycleMonitor {

  private static final LifecycleMonitor INSTANCE = new LifecycleMonitor();

  private LifecycleState state = LifecycleState.UNKNOWN;

  public enum LifecycleState {
    UNKNOWN,
    RESUME,
    PAUSE,
    DESTROY
  }

  private LifecycleMonitor() {}

  public static LifecycleMonitor getInstance() {
    return INSTANCE;
  }

  public LifecycleState getState() {
    return state;
  }

  public void setState(LifecycleState state) {
    this.state = state;
  }
}
