package gov.priretec.gsd.fiqas.util.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A small JDBC wrapper for classes that talk to one database: it connects on
 * first use, runs queries and updates, and lends connections for batches.
 * <p>
 * The host, port, user and password given by the subclass can be replaced by
 * the environment variables of the database's own clients: PGHOST, PGPORT,
 * PGUSER, PGPASSWORD for PostgreSQL and MYSQL_HOST, MYSQL_TCP_PORT, MYSQL_USER,
 * MYSQL_PWD for MySQL/MariaDB. The drivers (PostgreSQL's, MariaDB's) must be
 * on the class path.
 */
public class BasicSQL {

	/**
	 * The database systems, with their JDBC URL scheme and default port.
	 */
	public enum Dbms {
		psql("postgresql", 5432, "PGHOST", "PGPORT", "PGUSER", "PGPASSWORD"),
		mysql("mariadb", 3306, "MYSQL_HOST", "MYSQL_TCP_PORT", "MYSQL_USER", "MYSQL_PWD");

		private final String scheme;
		private final int port;
		private final String[] envNames;

		Dbms(String scheme, int port, String... envNames) {
			this.scheme = scheme;
			this.port = port;
			this.envNames = envNames;
		}

		String getUrl(String host, String port, String database) {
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
		String port = setting(dbms.envNames[1], Integer.toString(dbms.port));
		this.url = dbms.getUrl(setting(dbms.envNames[0], host), port, database);
		this.user = setting(dbms.envNames[2], user);
		this.password = setting(dbms.envNames[3], password);
	}

	private static String setting(String envName, String value) {
		String env = System.getenv(envName);
		return env == null || env.isEmpty() ? value : env;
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
