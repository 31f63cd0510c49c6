/*
 * Wraps one shared embedded db4o object container, stored in the app's files directory, behind
 * static helpers for storing, deleting, counting and querying objects by class, field constraints
 * and sort order. On top of it sits a small key/value store built on the private Kv record. Every
 * helper goes through getDb, which returns the static container that init opens, so init must run
 * before any other call. The key/value writer clears an existing key before storing a new entry.
 * The async variants run get and put on a shared fixed thread pool and report results through
 * Callback on a worker thread.
 */
package com.galvino.library.db;

import android.content.Context;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.config.EmbeddedConfiguration;
import com.db4o.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class LibraryDb4o {
	private static ObjectContainer db;
	private static Context ctx;

	/**
	 * The pool size is the processor count plus one, so 4 cores give 5 worker threads, shared by
	 * putAsync and getAsync.
	 */
	private static ExecutorService execService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);

	/**
	 * All arguments are stored, then committed once, so the batch lands in one transaction; null
	 * or empty varargs skip even the commit.
	 */
	public static <T> void save(T... input) {
		if (input != null && input.length > 0) {
			for (T t : input) {
				getDb().store(t);
			}
			commit();
		}
	}

	public static <T> void save(List<T> list) {
		if (list != null && !list.isEmpty()) {
			for (T t : list) {
				getDb().store(t);
			}
			commit();
		}
	}

	public static <T> void del(T t) {
		if (t != null) {
			getDb().delete(t);
			commit();
		}
	}

	/**
	 * Unlike the single-object version, an empty list still reaches the commit; only a null list
	 * skips everything.
	 */
	public static <T> void del(List<T> list) {
		if (list != null) {
			for (T t : list) {
				getDb().delete(t);
			}
			commit();
		}
	}

	/**
	 * Removes every stored instance of cls, and commits only when at least one was found.
	 */
	public static <T> void delAll(Class<T> cls) {
		Query query = getDb().query();
		query.constrain(cls);
		ObjectSet allResult = query.execute();
		if (!allResult.isEmpty()) {
			for (Object obj : allResult) {
				getDb().delete(obj);
			}
			getDb().commit();
		}
	}

	/**
	 * Each map entry adds an AND constraint on the field named by its key, so an empty map matches
	 * every instance of cls and deletes them all.
	 */
	public static <T> void delByParam(Class<T> cls, Map<String, Object> param) {
		Query query = getQuery(cls);
		for (String key : param.keySet()) {
			query.descend(key).constrain(param.get(key));
		}
		ObjectSet rs = query.execute();
		if (!rs.isEmpty()) {
			for (Object obj : rs) {
				getDb().delete(obj);
			}
			getDb().commit();
		}
	}

	/**
	 * Returns the query unexecuted and already limited to cls, so callers can add constraints and
	 * ordering before execute.
	 */
	public static <T> Query getQuery(Class<T> cls) {
		Query query = getDb().query();
		query.constrain(cls);
		return query;
	}

	// 存key/value

	public static void put(final String key, final Object value) {
		// Deleting first leaves at most one Kv per key written here, and a null value then acts as
		// a removal because nothing new is saved.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("k", key);
		delByParam(Kv.class, param);

		if (value != null) {
			Kv kv = new Kv();
			kv.k = key;
			kv.v = value;
			save(kv);
		}
	}

	/**
	 * Each callback receives true only after put returns, and it is called on the pool thread, not
	 * the caller's.
	 */
	public static void putAsync(final String key, final Object value, final Callback... cb) {
		execService.execute(new Runnable() {
			@Override
			public void run() {
				put(key, value);
				if (cb != null) {
					for (Callback i : cb) {
						i.done(true);
					}
				}
			}
		});
	}

	public static void getAsync(final String key, final Callback cb) {
		execService.execute(new Runnable() {
			@Override
			public void run() {
				Object rt = get(key);
				if (cb != null) {
					cb.done(rt);
				}
			}
		});
	}

	/**
	 * Matches on the k field, which init indexes. Because put never stores a null value, a null
	 * result means the key is absent.
	 */
	public static Object get(String key) {
		Query query = getQuery(Kv.class);
		query.descend("k").constrain(key);
		ObjectSet r = query.execute();
		if (!r.isEmpty()) {
			return ((Kv) r.get(0)).v;
		}
		return null;
	}

	/**
	 * The cast is unchecked, so a wrong type shows up only later, as a ClassCastException where
	 * the result is used.
	 */
	public static <T> T get(String key, Class<T> type) {
		Object t = get(key);
		return (T) t;
	}

	public static <T> List<T> fetchAllRows(Class<T> cls) {
		return (List<T>) getDb().query(cls);
	}

	// 查询过滤
	public static <T> ArrayList<T> queryConstrain(T object) {
		// This is query-by-example: only fields of the template that differ from their defaults
		// become constraints.
		ObjectSet<T> result = getDb().queryByExample(object);
		return new ArrayList<T>(result);
	}

	// 全部查询且排序
	public static <T> ArrayList<T> queryAllSortBy(T object, boolean increase, String fieldName) {
		Query query = getDb().query();
		query.constrain(object);

		if (increase) {
			query.descend(fieldName).orderAscending();
		} else {
			query.descend(fieldName).orderDescending();
		}
		return new ArrayList<T>(query.execute());
	}

	// 全部查询且排序
	public static <T> ArrayList<T> queryAllSortBy(Class<T> object, boolean increase, String fieldName) {
		Query query = getQuery(object);
		if (increase) {
			query.descend(fieldName).orderAscending();
		} else {
			query.descend(fieldName).orderDescending();
		}
		return new ArrayList<T>(query.execute());
	}

	// 单条件过滤且排序
	public static <T> ArrayList<T> querySortBy(Class<T> object, String queryFieldName, Object queryValue, boolean increase, String fieldName) {
		Query query = getQuery(object);
		query.descend(queryFieldName).constrain(queryValue);
		if (increase) {
			query.descend(fieldName).orderAscending();
		} else {
			query.descend(fieldName).orderDescending();
		}
		return new ArrayList<T>(query.execute());
	}

	// 多条件条件过滤且排序

	public static <T> ArrayList<T> querySortBy(Class<T> object, String[] queryFieldName, Object[] queryValue, boolean increase, String fieldName) {
		Query query = getQuery(object);
		// queryValue is read at the same index as queryFieldName, so it must be at least as long.
		for (int i = 0; i < queryFieldName.length; i++) {
			query.descend(queryFieldName[i]).constrain(queryValue[i]);
		}
		if (increase) {
			query.descend(fieldName).orderAscending();
		} else {
			query.descend(fieldName).orderDescending();
		}
		return new ArrayList<T>(query.execute());
	}

	// 多个条件查询
	public static <T> T selectBySome(String[] queryFieldName, Object[] queryValue, Class tClass) {
		Query query = getDb().query();
		query.constrain(tClass);
		for (int i = 0; i < queryFieldName.length; i++) {
			query.descend(queryFieldName[i]).constrain(queryValue[i]);
		}
		List<T> resultList = query.execute();
		// No ordering is applied, so which match comes back first is up to the database.
		if (resultList == null || resultList.size() <= 0) {
			return null;
		}
		return resultList.get(0);
	}

	// 单个条件查询
	public static <T> T selectBySome(String queryFieldName, Object queryValue, Class tClass) {
		Query query = getDb().query();
		query.constrain(tClass);
		query.descend(queryFieldName).constrain(queryValue);
		List<T> resultList = query.execute();
		if (resultList == null || resultList.size() <= 0) {
			return null;
		}
		return resultList.get(0);
	}

	// 多个条件查询
	public static <T> List<T> selectListBySome(String[] queryFieldName, Object[] queryValue, Class tClass) {
		Query query = getDb().query();
		query.constrain(tClass);
		for (int i = 0; i < queryFieldName.length; i++) {
			query.descend(queryFieldName[i]).constrain(queryValue[i]);
		}
		List<T> resultList = query.execute();
		return resultList;
	}

	// 单个条件查询
	public static <T> List<T> selectListBySome(String queryFieldName, Object queryValue, Class tClass) {
		Query query = getDb().query();
		query.constrain(tClass);
		query.descend(queryFieldName).constrain(queryValue);
		List<T> resultList = query.execute();
		return resultList;
	}

	public static void addIndex() {

	}

	public static <T> int count(Class<T> object) {
		Query query = getDb().query();
		query.constrain(object);
		return query.execute().size();
	}

	/**
	 * The Kv.k index is set in this call's configuration, which is used only when a container is
	 * opened. If one is already open, the call just replaces ctx. Being synchronized keeps two
	 * concurrent callers from both opening the file.
	 */
	public static synchronized void init(Context _ctx) {
		ctx = _ctx;
		EmbeddedConfiguration config = Db4oEmbedded.newConfiguration();
		config.common().objectClass(Kv.class).objectField("k").indexed(true);

		addIndex();

		// Checking isClosed lets init reopen the file after close().
		if (db == null || db.ext().isClosed()) {
			File sdFile = new File(ctx.getFilesDir() + "/");
			if (!sdFile.exists()) {
				sdFile.mkdirs();
			}
			db = Db4oEmbedded.openFile(config, ctx.getFilesDir() + "/mrocker.db4o");
		}
	}

	public boolean isInited() {
		if (ctx == null || db == null) {
			return false;
		} else {
			return true;
		}
	}

	public static ObjectContainer getDb() {
		return db;
	}

	public static interface Callback {
		public void done(Object rt);
	}

	/**
	 * After this, getDb still returns the closed container until init runs again.
	 */
	public static void close() {
		getDb().close();
	}

	public static void commit() {
		getDb().commit();
	}

	/**
	 * Backs put and get; v holds whatever object the caller passed.
	 */
	private static class Kv {
		public String k;
		public Object v;
	}

}
