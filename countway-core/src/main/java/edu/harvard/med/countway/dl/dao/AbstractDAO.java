package edu.harvard.med.countway.dl.dao;

import edu.harvard.med.countway.dl.Constants;
import edu.harvard.med.countway.dl.model.AbstractPager;
import edu.harvard.med.countway.dl.model.AbstractPagerResult;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Connects with DriverManager and the Constants DB values, one connection per statement. Every
 * value goes into its statement as a parameter.
 */
public abstract class AbstractDAO {

	protected static interface RowMapper<T> {
		T map(ResultSet rs) throws SQLException;
	}

	protected Connection getConnection() throws SQLException {
		try {
			Class.forName(Constants.DB_DRIVER);
		} catch (ClassNotFoundException e) {
			throw new SQLException("no jdbc driver " + Constants.DB_DRIVER, e);
		}
		return DriverManager.getConnection(Constants.DB_URL, Constants.DB_USER, Constants.DB_PASS);
	}

	protected <T> List<T> selectList(String sql, RowMapper<T> mapper, Object... params) throws SQLException {
		Connection conn = getConnection();
		try {
			PreparedStatement stmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			ResultSet rs = stmt.executeQuery();
			List<T> list = new ArrayList<T>();
			while (rs.next()) {
				list.add(mapper.map(rs));
			}
			return list;
		} finally {
			conn.close();
		}
	}

	/**
	 * @return the first row, or null when none matches
	 */
	protected <T> T selectOne(String sql, RowMapper<T> mapper, Object... params) throws SQLException {
		List<T> list = selectList(sql, mapper, params);
		return list.isEmpty() ? null : list.get(0);
	}

	protected int selectCount(String sql, Object... params) throws SQLException {
		return selectOne(sql, rs -> rs.getInt(1), params);
	}

	/**
	 * Fills result with a page of rows, the count of rows matching before paging, and the pager's
	 * limit and offset.
	 * @return result, or null when no row matches
	 */
	protected <T, R extends AbstractPagerResult> R selectPage(String columns, String fromWhere, String orderBy,
			List<Object> params, AbstractPager pager, R result, BiConsumer<R, List<T>> setList, RowMapper<T> mapper)
			throws SQLException {
		int count = selectCount("select count(*) " + fromWhere, params.toArray());
		if (count == 0) {
			return null;
		}
		List<Object> paged = new ArrayList<Object>(params);
		paged.add(pager.getLimit());
		paged.add(pager.getOffset());
		setList.accept(result, selectList("select " + columns + " " + fromWhere + " order by " + orderBy + " limit ? offset ?",
				mapper, paged.toArray()));
		result.setCount(count);
		result.setLimit(pager.getLimit());
		result.setOffset(pager.getOffset());
		return result;
	}

	/**
	 * Fills result with the whole list and its size.
	 * @return result, or null when the list is empty
	 */
	protected static <T, R extends AbstractPagerResult> R toResult(List<T> list, R result, BiConsumer<R, List<T>> setList) {
		if (list.isEmpty()) {
			return null;
		}
		setList.accept(result, list);
		result.setCount(list.size());
		return result;
	}
}
