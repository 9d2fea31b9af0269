package com.hp.mx.core.tools.discovery;

import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Publishes the discovery done messages, as ObjectMessages on the topic TOPIC of the broker at
 * the setting JmsBrokerUrl (default: an embedded, non-persistent broker).
 */
public class DiscoveryJMSPublisher
{
  public static final String TOPIC = "core.discovery.done";
  /**
   * Used only when the JmsBrokerUrl setting is absent.
   */
  public static final String DEFAULT_BROKER_URL = "vm://localhost?broker.persistent=false&broker.useJmx=false";

  private static DebugSubsystem myDebug = new DebugSubsystem(DiscoveryJMSPublisher.class);

  /** One background thread publishes the messages in turn; it ends when idle. */
  private static final ThreadPoolExecutor ourPublisher =
      new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

  /**
   * Publishes the message on a background thread.
   */
  public static void setAyncJMSDiscoveryDoneMsg(DiscoveryDoneJMSMessageBody msg)
  {
    // Returns at once. The single thread publishes messages in the order they were submitted, and
    // failures are logged, never thrown to the caller.
    ourPublisher.execute(() -> publish(msg));
  }

  private static void publish(DiscoveryDoneJMSMessageBody msg)
  {
    // Read on every publish, so a changed setting applies to the next message.
    String url = GlobalSettings.getProperty("JmsBrokerUrl", DEFAULT_BROKER_URL);
    // One connection per message. Try-with-resources closes the session first, then the
    // connection.
    try (Connection connection = new ActiveMQConnectionFactory(url).createConnection();
         Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE))
    {
      // The session is not transacted, so the send takes effect without a commit.
      session.createProducer(session.createTopic(TOPIC)).send(session.createObjectMessage(msg));
      myDebug.fine("Published discovery done for " + msg.getSuccessfulNodeIds());
    }
    catch (JMSException ex)
    {
      // The message is dropped after logging and is never retried.
      myDebug.error("Cannot publish discovery done to " + url + ": " + ex);
      myDebug.exception(ex);
    }
  }
}
