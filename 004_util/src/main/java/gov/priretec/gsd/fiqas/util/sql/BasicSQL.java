package gov.priretec.gsd.fiqas.util.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A small JDBC wrapper for classes that talk to one database: it connects on
 * first use, runs queries and updates, and lends connections for batches.
 * The servers listen on their default ports; the drivers (PostgreSQL's,
 * MariaDB's) must be on the class path.
 */
public class BasicSQL {

	/**
	 * The database systems, with their JDBC URL scheme and default port.
	 */
	public enum Dbms {
		psql("postgresql", 5432),
		mysql("mariadb", 3306);

		private final String scheme;
		private final int port;

		Dbms(String scheme, int port) {
			this.scheme = scheme;
			this.port = port;
		}

		String getUrl(String host, String database) {
			return "jdbc:" + scheme + "://" + host + ":" + port + "/" + database;
		}
	}

	private final String url;
	private final String user;
	private final String password;
	private Connection conn = null;

	/**
	 * A connection to a MySQL (MariaDB) database.
	 */
	public BasicSQL(String host, String database, String user, String password) {
		this(Dbms.mysql, host, database, user, password);
	}

	public BasicSQL(Dbms dbms, String host, String database, String user, String password) {
		this.url = dbms.getUrl(host, database);
		this.user = user;
		this.password = password;
	}

	/**
	 * Runs a query on the shared connection.
	 * 
	 * @return the result; it stays open until the caller closes it.
	 */
	public ResultSet select(String sql) throws SQLException {
		Statement stmt = getSharedConnection().createStatement();
		stmt.closeOnCompletion();
		return stmt.executeQuery(sql);
	}

	/**
	 * Runs an INSERT, UPDATE, DELETE or DDL statement on the shared
	 * connection.
	 * 
	 * @return the number of rows changed.
	 */
	public int update(String sql) throws SQLException {
		try (Statement stmt = getSharedConnection().createStatement()) {
			return stmt.executeUpdate(sql);
		}
	}

	/**
	 * Lends a connection of its own, e.g. for a batch in a transaction. Give
	 * it back with {@link #giveConnection(Connection)}.
	 */
	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}

	/**
	 * Takes back (closes) a connection lent by {@link #getConnection()}.
	 */
	public void giveConnection(Connection connection) {
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private synchronized Connection getSharedConnection() throws SQLException {
		if (conn == null || conn.isClosed()) {
			conn = getConnection();
		}
		return conn;
	}
}
