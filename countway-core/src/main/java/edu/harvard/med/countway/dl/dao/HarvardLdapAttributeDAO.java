package edu.harvard.med.countway.dl.dao;

import edu.harvard.med.countway.config.CountwayConfig;
import edu.harvard.med.countway.dl.model.HarvardLdapAttribute;
import edu.harvard.med.countway.dl.model.HarvardLdapAttributeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Reads a person's attributes from the Harvard directory (hu.ldap.url), found under
 * hu.ldap.base.dn by harvardEduIDNumber. Each call opens and closes its own connection.
 */
public class HarvardLdapAttributeDAO {

	/**
	 * @return attribute id, as the directory returns it, to values; empty when no entry has the huid
	 */
	public HashMap<String, ArrayList<String>> selectAttributeMap(String huid) throws NamingException {
		HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		Attributes attrs = search(huid, null);
		if (attrs != null) {
			NamingEnumeration<? extends Attribute> all = attrs.getAll();
			while (all.hasMore()) {
				Attribute attr = all.next();
				map.put(attr.getID(), values(attr));
			}
		}
		return map;
	}

	/**
	 * @return the named attribute, or null when the entry or the attribute is missing
	 */
	public HarvardLdapAttribute selectAttribute(String huid, String name) throws NamingException {
		Attributes attrs = search(huid, new String[] {name});
		Attribute attr = attrs == null ? null : attrs.get(name);
		return attr == null ? null : toAttribute(attr.getID(), values(attr));
	}

	/**
	 * @return all of the entry's attributes, or null when no entry has the huid
	 */
	public HarvardLdapAttributeList selectAttributeList(String huid) throws NamingException {
		HashMap<String, ArrayList<String>> map = selectAttributeMap(huid);
		if (map.isEmpty()) {
			return null;
		}
		HarvardLdapAttributeList list = new HarvardLdapAttributeList(huid);
		for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
			list.getHarvardLdapAttributeList().add(toAttribute(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	/**
	 * @return the first entry's attributes (only those named, or all when returning is null), or
	 * null when no entry has the huid
	 */
	private Attributes search(String huid, String[] returning) throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, CountwayConfig.getProperty(CountwayConfig.PropertyKey.HU_LDAP_URL));
		DirContext ctx = new InitialDirContext(env);
		try {
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			controls.setReturningAttributes(returning);
			NamingEnumeration<SearchResult> results = ctx.search(
				CountwayConfig.getProperty(CountwayConfig.PropertyKey.HU_LDAP_BASE_DN),
				"(harvardEduIDNumber={0})", new Object[] {huid}, controls);
			return results.hasMore() ? results.next().getAttributes() : null;
		} finally {
			ctx.close();
		}
	}

	private static ArrayList<String> values(Attribute attr) throws NamingException {
		ArrayList<String> values = new ArrayList<String>();
		for (int i = 0; i < attr.size(); i++) {
			Object value = attr.get(i);
			values.add(value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value));
		}
		return values;
	}

	private static HarvardLdapAttribute toAttribute(String name, ArrayList<String> values) {
		HarvardLdapAttribute attr = new HarvardLdapAttribute();
		attr.setName(name);
		attr.setValueList(values);
		return attr;
	}
}
