/*
 * Runs discovery of single systems: each node is resolved on the calling thread, then an
 * IdentifyTask for it runs on a pool of daemon worker threads. When the caller asks to wait,
 * discoverASystem registers a listener on the default InterconnectEngine and blocks until a
 * GenericReplyEvent naming its request event arrives or 300 seconds pass. A counter of running
 * tasks, guarded by the controller's monitor, lets main wait for every worker to finish before it
 * prints every node of the node store.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.GenericReplyEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.protocol.dns.InetXe;
import com.hp.mx.core.tools.discovery.DiscoveryEventData;
import com.hp.mx.core.tools.discovery.DiscoverySystemResolver;
import com.hp.mx.core.tools.identification.IdentifyTask;
import com.hp.mx.exceptions.MxException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Discovers systems: resolves each against the known nodes, then identifies it with an ID task on
 * a worker thread. Its main is the program's start.
 */
public class DiscoveryController
{
  private static final DiscoveryController ourDefaultController = new DiscoveryController();
  private static final long REPLY_WAIT_SECONDS = 300;

  /**
   * Daemon threads do not keep the JVM alive, so main must call awaitTasks before it ends or the
   * identifications may be cut short.
   */
  private final ExecutorService myWorkers = Executors.newCachedThreadPool(task -> {
    Thread worker = new Thread(task, "DiscoveryWorker");
    worker.setDaemon(true);
    return worker;
  });
  /**
   * Submitted tasks not yet finished; read and changed only under the controller's monitor.
   */
  private int myRunningTasks = 0;

  public static DiscoveryController getDefaultController()
  {
    return ourDefaultController;
  }

  /**
   * Resolves the node, then, with doIdentification, identifies it on a worker thread.
   * @param discoverySource "Ping" (automatic discovery), "Manual", "ID", ...
   * @param waitForAdd wait for identification to reply that the node was added
   * @throws MxException when the reply does not come in time
   */
  public void discoverASystem(MxCoreTransaction tx, MxNode node, boolean doIdentification, String discoverySource,
      boolean waitForAdd) throws MxException
  {
    DiscoverySystemResolver resolver = new DiscoverySystemResolver(node);
    // Only the exact source "Ping" marks the resolving as automatic discovery; "Manual" and any
    // other source do not.
    if ("Ping".equals(discoverySource))
      resolver.setIsAutoDiscovery();
    MxNode resolved = resolver.startNodeResolving();
    if (!doIdentification)
      return;

    // The request carries the node as given, while the task's list holds the node the resolver
    // returned.
    DiscoveryEventData request = new DiscoveryEventData(discoverySource, node, waitForAdd);
    GenericEvent event = new GenericEvent(this, "core.discover.node", request);
    CountDownLatch replied = new CountDownLatch(1);
    Consumer<AutomationEvent> listener = reply -> {
      // Matched by identity, so replies to other discoveries, even of the same node, do not
      // release this latch.
      if (reply instanceof GenericReplyEvent && ((GenericReplyEvent) reply).getRequestEvent() == event)
        replied.countDown();
    };
    // The listener is registered before the task is submitted, so a reply fired at once by a fast
    // worker is not missed.
    if (waitForAdd)
      InterconnectEngine.getDefaultEngine().addListener(listener);
    submit(new IdentifyTask(List.of(resolved), node, request, event));
    if (!waitForAdd)
      return;
    try
    {
      // A false return means 300 seconds passed without a reply; the identification task itself
      // keeps running.
      if (!replied.await(REPLY_WAIT_SECONDS, TimeUnit.SECONDS))
        throw new MxException("No reply to the discovery of " + node.getDebugString());
    }
    catch (InterruptedException ex)
    {
      // Restores the interrupt flag that await cleared, so code further up the stack can still see
      // it.
      Thread.currentThread().interrupt();
      throw new MxException("Interrupted while discovering " + node.getDebugString());
    }
    finally
    {
      // Runs on reply, timeout and interrupt alike, so no listener stays registered on the shared
      // engine.
      InterconnectEngine.getDefaultEngine().removeListener(listener);
    }
  }

  private synchronized void submit(Runnable task)
  {
    // Counted before execute, so awaitTasks cannot see zero between the submission and the start
    // of the task.
    myRunningTasks++;
    myWorkers.execute(() -> {
      try
      {
        task.run();
      }
      finally
      {
        // In finally, so a task that throws still lowers the count and awaitTasks cannot hang on
        // it.
        taskDone();
      }
    });
  }

  private synchronized void taskDone()
  {
    myRunningTasks--;
    // Wakes awaitTasks, which then checks the count again.
    notifyAll();
  }

  private synchronized void awaitTasks() throws InterruptedException
  {
    // A loop rather than a single wait, because wait may return spuriously or before the last task
    // ends.
    while (myRunningTasks > 0)
      wait();
  }

  /**
   * Discovers and identifies each system given by address or host name, then lists the nodes.
   */
  public static void main(String[] args) throws Exception
  {
    // Each argument is handled alone: a failure prints a line and the loop goes on with the next
    // argument.
    for (String arg : args)
    {
      try
      {
        MxNode node;
        // An address gives a node named by the address itself.
        if (InetXe.isValidIp(arg))
        {
          node = new MxNode(arg);
          node.addIPAddress(arg);
        }
        else
        {
          // A host name gives a node named by its first label, e.g. srv.a.b becomes srv; getByName
          // throws UnknownHostException when it cannot resolve the name.
          node = new MxNode(arg.split("\\.")[0]);
          node.setHostName(arg);
          node.addIPAddress(InetAddress.getByName(arg).getHostAddress());
        }
        ourDefaultController.discoverASystem(new MxCoreTransaction(), node, true, "Manual", true);
      }
      catch (MxException | UnknownHostException ex)
      {
        System.err.println("Discovery of " + arg + " failed: " + ex.getMessage());
      }
    }
    // discoverASystem may return as soon as the reply arrives while its task still runs, so this
    // waits until the count reaches zero.
    ourDefaultController.awaitTasks();

    // Lists pending and stored nodes alike, from a copy of the store's node list.
    for (MxNode node : MxNodeController.getDefaultControllerNoEx().getAllNodes())
    {
      System.out.println("Node " + node.getNameString() + " (key " + node.getKey() + ")");
      System.out.println("  addresses:  " + node.getIPAddressList());
      System.out.println("  host name:  " + node.getHostName());
      System.out.println("  type:       " + node.getDeviceType() + " " + node.getDeviceSubTypes());
      System.out.println("  model:      " + node.getSWAttribute("ProductModel"));
      System.out.println("  serial:     " + node.getSerialNumber());
      System.out.println("  product id: " + node.getProductId());
      System.out.println("  agent UUID: " + node.getAgentUUID());
      System.out.println("  unique id:  " + node.getUniqueIdentifier());
      System.out.println("  OS:         " + node.getSWAttribute("OSName") + " " + node.getSWAttribute("OSVersion")
          + " (" + node.getSWAttribute("OSType") + ", " + node.getSWAttribute("OSVendor") + ")");
      System.out.println("  URLs:       " + NodeUrlManager.getDefaultManager().getUrls(node.getKey()));
    }
  }
}
