/*
 * Holds a target's output lines and exit code. append is package-private, so lines are added
 * through MxTargetStatus.appendToOutput.
 */
package com.hp.mx.dtf;

import java.util.ArrayList;
import java.util.List;

/**
 * The output lines of a job target and their exit code.
 */
public class MxTargetOutput implements Cloneable
{
  private ArrayList<String> myLines = new ArrayList<>();
  private int myExitCode;

  public void setExitCode(int code)
  {
    myExitCode = code;
  }

  public List<String> getLines()
  {
    return myLines;
  }

  void append(String line)
  {
    myLines.add(line);
  }

  @Override
  protected MxTargetOutput clone()
  {
    try
    {
      MxTargetOutput copy = (MxTargetOutput) super.clone();
      // super.clone shares the list, so a fresh copy keeps later appends to the original out of
      // the clone.
      copy.myLines = new ArrayList<>(myLines);
      return copy;
    }
    catch (CloneNotSupportedException ex)
    {
      throw new IllegalStateException(ex);
    }
  }
}
