package com.hp.mx.dtf;

/**
 * States of a job target, and of a job.
 */
public enum MxTargetState_t
{
  RUNNING, COMPLETE, FAILED, SKIPPED;

  /**
   * @return true for COMPLETE, FAILED and SKIPPED
   */
  public boolean isTerminal()
  {
    // Every state but RUNNING is terminal, including any state added later.
    return this != RUNNING;
  }
}
