/*
 * Persists events per login name in a local H2 table, so they can be counted, read in limited
 * batches and deleted. Every method opens its own connection through connect, which also makes
 * sure the table exists, and closes that connection when it is done. All public methods are
 * synchronized on the instance, so calls on one instance run one at a time. The auto-incremented
 * seq column sets the read order, while deletion matches on the event's own id.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event;

import de.zenbeto.sls.subato.intellij.core.common.DataDirectoryService;
import de.zenbeto.sls.subato.intellij.core.common.JsonService;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.Event;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the events as JSON in the H2 database that fides.storage.h2.dbPath names inside the data
 * directory. Events are read back in the order they were appended. SQL errors become
 * RuntimeExceptions.
 */
public final class H2EventStorage implements EventStorage {

  @Override
  public synchronized long getEventsCount(String loginName) {
    try (Connection connection = connect();
         PreparedStatement statement = connection.prepareStatement(
             "SELECT COUNT(*) FROM events WHERE login_name = ?")) {
      statement.setString(1, loginName);
      try (ResultSet resultSet = statement.executeQuery()) {
        // COUNT(*) always returns exactly one row, so the result of next() needs no check.
        resultSet.next();
        return resultSet.getLong(1);
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public synchronized List<Event> getEvents(long limit, String loginName) {
    JsonService json = JsonService.getInstance();
    try (Connection connection = connect();
         PreparedStatement statement = connection.prepareStatement(
             "SELECT event_json FROM events WHERE login_name = ? ORDER BY seq LIMIT ?")) {
      statement.setString(1, loginName);
      // Example: a limit of 100 with 250 stored events for this login name returns the 100 with
      // the lowest seq; events of other login names are never included.
      statement.setLong(2, limit);
      List<Event> events = new ArrayList<>();
      try (ResultSet resultSet = statement.executeQuery()) {
        while (resultSet.next()) {
          // Each stored row is parsed back as Event.class from the JSON that appendEvent wrote.
          events.add(json.parse(resultSet.getString(1), Event.class));
        }
      }
      return events;
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public synchronized void deleteEvents(List<Event> events) {
    try (Connection connection = connect();
         PreparedStatement statement = connection.prepareStatement("DELETE FROM events WHERE id = ?")) {
      for (Event event : events) {
        // Rows are matched by event id alone, without the login name, so an event is removed
        // whichever user stored it; a duplicate id in the list just deletes nothing the second
        // time.
        statement.setObject(1, event.getId());
        statement.addBatch();
      }
      statement.executeBatch();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public synchronized void appendEvent(Event event, String loginName) {
    String eventJson = JsonService.getInstance().write(event);
    try (Connection connection = connect();
         PreparedStatement statement = connection.prepareStatement(
             "INSERT INTO events (id, login_name, event_json) VALUES (?, ?, ?)")) {
      // The id column is what deleteEvents matches on; seq is filled in by the database, which
      // keeps the insertion order that getEvents reads by.
      statement.setObject(1, event.getId());
      statement.setString(2, loginName);
      statement.setString(3, eventJson);
      statement.executeUpdate();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Opens the database file, creating it and its table on first use.
   */
  private Connection connect() throws SQLException {
    var dataDirectory = DataDirectoryService.getInstance().getOrCreateDataDirectory();
    String dbPath = ConfigService.getInstance().getConfig().fides().storageH2DbPath();
    // DB_CLOSE_DELAY=-1 keeps the database open in the JVM after its last connection closes, so
    // the short-lived connections made on each call do not reopen the file every time. dbPath is
    // resolved against the data directory.
    Connection connection = DriverManager.getConnection("jdbc:h2:" + dataDirectory.toPath().resolve(dbPath).toAbsolutePath() + ";DB_CLOSE_DELAY=-1");
    try (Statement statement = connection.createStatement()) {
      // Runs on every connection, so no separate setup step is needed before the first call.
      statement.execute("CREATE TABLE IF NOT EXISTS events (seq BIGINT AUTO_INCREMENT PRIMARY KEY, "
          + "id UUID NOT NULL, login_name VARCHAR NOT NULL, event_json CLOB NOT NULL)");
    }
    return connection;
  }
}
