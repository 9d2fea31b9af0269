/*
 * Tracks one job target: a name fixed at creation, a state that stays null until setState is
 * called, an exit code and an output. clone gives a snapshot whose output does not change with
 * later appends.
 */
package com.hp.mx.dtf;

/**
 * The state, exit code and output of one target of a job.
 */
public class MxTargetStatus implements Cloneable
{
  private final String myTargetName;
  private MxTargetState_t myState;
  private int myExitCode;
  private MxTargetOutput myOutput = new MxTargetOutput();

  public MxTargetStatus(String targetName)
  {
    myTargetName = targetName;
  }

  public String getTargetName()
  {
    return myTargetName;
  }

  public MxTargetState_t getState()
  {
    return myState;
  }

  public void setState(MxTargetState_t state)
  {
    myState = state;
  }

  /**
   * @return true once the state is COMPLETE, FAILED or SKIPPED
   */
  public boolean isTerminal()
  {
    // A status that was never given a state is not terminal.
    return myState != null && myState.isTerminal();
  }

  public void setExitCode(int code)
  {
    myExitCode = code;
  }

  public MxTargetOutput getOutput()
  {
    return myOutput;
  }

  public void appendToOutput(String text)
  {
    myOutput.append(text);
  }

  @Override
  public Object clone()
  {
    try
    {
      MxTargetStatus copy = (MxTargetStatus) super.clone();
      // Only the output needs its own copy; the name is an immutable String and the state an enum.
      copy.myOutput = myOutput.clone();
      return copy;
    }
    catch (CloneNotSupportedException ex)
    {
      throw new IllegalStateException(ex);
    }
  }
}
