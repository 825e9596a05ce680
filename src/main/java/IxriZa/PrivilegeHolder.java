package IxriZa;

import java.util.HashMap;

/**
 * Privilege levels for one database, kept per PrivilegeType; a type never set reads as
 * PrivilegeLevel.NO.
 */
final class PrivilegeHolder extends PrivilegeSet {

	/**
	 * Upper-case names as written in a grant; lookups are case-sensitive. "GRANT OPTION" and
	 * "GRANT" both give Grant_priv, "SHOW" and "SHOW DATABASES" both give Show_db_priv.
	 */
	private static final HashMap<String, PrivilegeType> NAME_TO_PRIVILEGE = new HashMap<String, PrivilegeType>();

	static {
		NAME_TO_PRIVILEGE.put("ALL", PrivilegeType.All_priv);
		NAME_TO_PRIVILEGE.put("ALTER", PrivilegeType.Alter_priv);
		NAME_TO_PRIVILEGE.put("ALTER ROUTINE", PrivilegeType.Alter_routine_priv);
		NAME_TO_PRIVILEGE.put("CREATE", PrivilegeType.Create_priv);
		NAME_TO_PRIVILEGE.put("CREATE ROUTINE", PrivilegeType.Create_routine_priv);
		NAME_TO_PRIVILEGE.put("CREATE TABLESPACE", PrivilegeType.Create_tablespace_priv);
		NAME_TO_PRIVILEGE.put("CREATE TEMPORARY TABLES", PrivilegeType.Create_tmp_table_priv);
		NAME_TO_PRIVILEGE.put("CREATE USER", PrivilegeType.Create_user_priv);
		NAME_TO_PRIVILEGE.put("CREATE VIEW", PrivilegeType.Create_view_priv);
		NAME_TO_PRIVILEGE.put("DELETE", PrivilegeType.Delete_priv);
		NAME_TO_PRIVILEGE.put("DROP", PrivilegeType.Drop_priv);
		NAME_TO_PRIVILEGE.put("EVENT", PrivilegeType.Event_priv);
		NAME_TO_PRIVILEGE.put("EXECUTE", PrivilegeType.Execute_priv);
		NAME_TO_PRIVILEGE.put("FILE", PrivilegeType.File_priv);
		NAME_TO_PRIVILEGE.put("GRANT OPTION", PrivilegeType.Grant_priv);
		NAME_TO_PRIVILEGE.put("GRANT", PrivilegeType.Grant_priv);
		NAME_TO_PRIVILEGE.put("INDEX", PrivilegeType.Index_priv);
		NAME_TO_PRIVILEGE.put("INSERT", PrivilegeType.Insert_priv);
		NAME_TO_PRIVILEGE.put("LOCK TABLES", PrivilegeType.Lock_tables_priv);
		NAME_TO_PRIVILEGE.put("PROXY", PrivilegeType.Proxies_priv);
		NAME_TO_PRIVILEGE.put("REFERENCES", PrivilegeType.References_priv);
		NAME_TO_PRIVILEGE.put("RELOAD", PrivilegeType.Reload_priv);
		NAME_TO_PRIVILEGE.put("REPLICATION CLIENT", PrivilegeType.Repl_client_priv);
		NAME_TO_PRIVILEGE.put("REPLICATION SLAVE", PrivilegeType.Repl_slave_priv);
		NAME_TO_PRIVILEGE.put("SELECT", PrivilegeType.Select_priv);
		NAME_TO_PRIVILEGE.put("SHOW", PrivilegeType.Show_db_priv);
		NAME_TO_PRIVILEGE.put("SHOW DATABASES", PrivilegeType.Show_db_priv);
		NAME_TO_PRIVILEGE.put("SHOW VIEW", PrivilegeType.Show_view_priv);
		NAME_TO_PRIVILEGE.put("SHUTDOWN", PrivilegeType.Shutdown_priv);
		NAME_TO_PRIVILEGE.put("SUPER", PrivilegeType.Super_priv);
		NAME_TO_PRIVILEGE.put("TRIGGER", PrivilegeType.Trigger_priv);
		NAME_TO_PRIVILEGE.put("UPDATE", PrivilegeType.Update_priv);
	}

	/**
	 * The 29 individual types; All_priv, which "ALL" maps to, is not among them.
	 */
	public static final PrivilegeType[] ALL_PRIVILEGES = {
		PrivilegeType.Alter_priv,
		PrivilegeType.Alter_routine_priv,
		PrivilegeType.Create_priv,
		PrivilegeType.Create_routine_priv,
		PrivilegeType.Create_tablespace_priv,
		PrivilegeType.Create_tmp_table_priv,
		PrivilegeType.Create_user_priv,
		PrivilegeType.Create_view_priv,
		PrivilegeType.Delete_priv,
		PrivilegeType.Drop_priv,
		PrivilegeType.Event_priv,
		PrivilegeType.Execute_priv,
		PrivilegeType.File_priv,
		PrivilegeType.Grant_priv,
		PrivilegeType.Index_priv,
		PrivilegeType.Insert_priv,
		PrivilegeType.Lock_tables_priv,
		PrivilegeType.Proxies_priv,
		PrivilegeType.References_priv,
		PrivilegeType.Reload_priv,
		PrivilegeType.Repl_client_priv,
		PrivilegeType.Repl_slave_priv,
		PrivilegeType.Select_priv,
		PrivilegeType.Show_db_priv,
		PrivilegeType.Show_view_priv,
		PrivilegeType.Shutdown_priv,
		PrivilegeType.Super_priv,
		PrivilegeType.Trigger_priv,
		PrivilegeType.Update_priv
	};

	private final HashMap<PrivilegeType, PrivilegeLevel> privileges;

	public PrivilegeHolder(String databaseName) {
		this(databaseName, new HashMap<PrivilegeType, PrivilegeLevel>());
	}
	
	/**
	 * Uses the given map as is, without copying; only clone passes one in.
	 */
	private PrivilegeHolder(String databaseName, HashMap<PrivilegeType, PrivilegeLevel> privileges) {
		super(databaseName);
		this.privileges = privileges;
	}

	@Override
	public void setPrivilege(PrivilegeType type, PrivilegeLevel level) {
		privileges.put(type, level);
	}

	@Override
	public PrivilegeLevel getPrivilege(PrivilegeType type) {
		// A type explicitly set to null returns null here, not NO.
		if (privileges.containsKey(type))
			return privileges.get(type);

		return PrivilegeLevel.NO;
	}

	@Override
	public Object clone() {
		// HashMap.clone is shallow: the copy has its own map, so later setPrivilege calls on
		// either holder stay separate, while keys and level values are shared.
		return new PrivilegeHolder(getDatabaseName(), (HashMap<PrivilegeType, PrivilegeLevel>) this.privileges.clone());
	}

}
