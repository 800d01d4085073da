/*
 * Persists and reads back templates, parse results and history rows through SQL tables named
 * templates, results and history. Each write binds an entity's fields to the placeholders of a
 * prepared statement held by an adapter built once in the constructor. Each read maps cursor rows
 * back into entity constructors, and two of them return LiveData wrapping a Callable that can
 * rerun the query. Every method shares the single database object, and the writes all bracket
 * their work as b(), c(), the write, m(), with e() in a finally block.
 */
package app.entity;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import c.b.k.v;
import c.q.h_2;
import c.q.j_2;
import c.q.n;
import c.s.a.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TemplateDaoImpl implements TemplateDao {
	/**
	 * Shared by every adapter and query in this class; each adapter below is built against this
	 * same object, so all reads and writes go to one database.
	 */
	public final h_2 database;

	/**
	 * Built once and reused for both single inserts and batch saves; it carries the templates
	 * INSERT OR REPLACE SQL and the code that binds a TemplateEntity to it.
	 */
	public final c.q.b_2<TemplateEntity> templateInsertionAdapter;

	public final c.q.b_2<ParseResultEntity> resultInsertionAdapter;

	public final c.q.b_2<HistoryEntity> historyInsertionAdapter;

	/**
	 * Holds only the SQL text; the id is bound per call inside remove, so one instance serves any
	 * number of deletions.
	 */
	public final n templateDeletionAdapter;

	public final n resultDeletionAdapter;

	/**
	 * Builds every statement adapter up front, so later calls only bind values and run them.
	 */
	public TemplateDaoImpl(h_2 database) {
		this.database = database;
		// The column list in c() and the binding positions in a() must stay in step: position 1 is
		// id, position 22 is widget_ids, and adding a column means changing the SQL, this binder
		// and all four row readers together.
		this.templateInsertionAdapter = new c.q.b_2<TemplateEntity>(database) {
			@Override
			public String c() {
				// INSERT OR REPLACE means a row whose key clashes with an existing one overwrites
				// it, so saving a template that already has a stored id updates it rather than
				// failing.
				return "INSERT OR REPLACE INTO `templates` (`id`,`name`,`uri`,`uri_custom_parameter`,`user_agent`,`template_type`,`request_rate`,`max_results_count`,`results_only_last`,`results_reverse`,`compare_with`,`condition`,`regex_input`,`regex_output`,`css_input`,`json_path`,`connection_timeout`,`socket_timeout`,`notification`,`notify_only_on_condition`,`enabled`,`widget_ids`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void a(f_2 statement, TemplateEntity entity) {
				// Each nullable reference field takes the one-argument a(index) branch when null,
				// so a null field never reaches the two-argument form.
				if (entity.id == null) {
					statement.a(1);
				} else {
					statement.a(1, entity.id);
				}
				if (entity.name == null) {
					statement.a(2);
				} else {
					statement.a(2, entity.name);
				}
				if (entity.uri == null) {
					statement.a(3);
				} else {
					statement.a(3, entity.uri);
				}
				if (entity.uriCustomParameter == null) {
					statement.a(4);
				} else {
					statement.a(4, entity.uriCustomParameter);
				}
				// These four fields are bound with no null branch, and the readers fetch them with
				// getInt, so they travel as plain ints.
				statement.a(5, entity.userAgent);
				statement.a(6, entity.templateType);
				statement.a(7, entity.requestRate);
				statement.a(8, entity.maxResultsCount);
				final int _tmp;
				// Booleans are stored as integers: true becomes 1 and false becomes 0, and the
				// readers turn any nonzero value back into true, so a stored 1 reads back as true.
				_tmp = entity.resultsOnlyLast ? 1 : 0;
				statement.a(9, _tmp);
				final int _tmp_1;
				_tmp_1 = entity.resultsReverse ? 1 : 0;
				statement.a(10, _tmp_1);
				if (entity.compareWith == null) {
					statement.a(11);
				} else {
					statement.a(11, entity.compareWith);
				}
				// condition is stored and read as an int, unlike compareWith just above, which is
				// a nullable string.
				statement.a(12, entity.condition);
				if (entity.regexInput == null) {
					statement.a(13);
				} else {
					statement.a(13, entity.regexInput);
				}
				if (entity.regexOutput == null) {
					statement.a(14);
				} else {
					statement.a(14, entity.regexOutput);
				}
				if (entity.cssInput == null) {
					statement.a(15);
				} else {
					statement.a(15, entity.cssInput);
				}
				if (entity.jsonPath == null) {
					statement.a(16);
				} else {
					statement.a(16, entity.jsonPath);
				}
				// Both timeouts are bound directly as ints, with no null branch.
				statement.a(17, entity.connectionTimeout);
				statement.a(18, entity.socketTimeout);
				final int _tmp_2;
				// getNotifyingTemplates filters on notification = 1 and enabled = 1, which matches
				// only because true is written here as exactly 1.
				_tmp_2 = entity.notification ? 1 : 0;
				statement.a(19, _tmp_2);
				final int _tmp_3;
				_tmp_3 = entity.notifyOnlyOnCondition ? 1 : 0;
				statement.a(20, _tmp_3);
				final int _tmp_4;
				_tmp_4 = entity.enabled ? 1 : 0;
				statement.a(21, _tmp_4);
				// widgetIds is the column getWidgetTemplates filters on; a null value takes the
				// one-argument branch here.
				if (entity.widgetIds == null) {
					statement.a(22);
				} else {
					statement.a(22, entity.widgetIds);
				}
			}
		};
		// Two-column counterpart of the template adapter; position 1 is id and position 2 is
		// result, in the order of the SQL column list.
		this.resultInsertionAdapter = new c.q.b_2<ParseResultEntity>(database) {
			@Override
			public String c() {
				return "INSERT OR REPLACE INTO `results` (`id`,`result`) VALUES (?,?)";
			}

			@Override
			public void a(f_2 statement, ParseResultEntity entity) {
				if (entity.id == null) {
					statement.a(1);
				} else {
					statement.a(1, entity.id);
				}
				if (entity.result == null) {
					statement.a(2);
				} else {
					statement.a(2, entity.result);
				}
			}
		};
		// Binds id through getId() while the other fields are read directly; template_id and
		// timestamp are bound with no null branch, and timestamp is read back with getLong.
		this.historyInsertionAdapter = new c.q.b_2<HistoryEntity>(database) {
			@Override
			public String c() {
				return "INSERT OR REPLACE INTO `history` (`id`,`template_id`,`timestamp`,`result`) VALUES (?,?,?,?)";
			}

			@Override
			public void a(f_2 statement, HistoryEntity entity) {
				if (entity.getId() == null) {
					statement.a(1);
				} else {
					statement.a(1, entity.getId());
				}
				statement.a(2, entity.templateId);
				statement.a(3, entity.timestamp);
				if (entity.result == null) {
					statement.a(4);
				} else {
					statement.a(4, entity.result);
				}
			}
		};
		// Used by removeTemplate through remove, which binds the id to this SQL's single
		// placeholder.
		this.templateDeletionAdapter = new n(database) {
			@Override
			public String c() {
				return "DELETE from templates WHERE id = ?";
			}
		};
		// Used by removeResult through the same remove helper, with the id bound at position 1.
		this.resultDeletionAdapter = new n(database) {
			@Override
			public String c() {
				return "DELETE from results WHERE id = ?";
			}
		};
		// The history deletion statement is created but not kept in a field.
		new n(database) {
			@Override
			public String c() {
				return "DELETE from history WHERE template_id = ?";
			}
		};
	}

	/**
	 * Returns the long produced by the adapter's insertAndReturnId for the row just written; the
	 * SQL replaces any row with a clashing key instead of failing.
	 */
	@Override
	public long insertTemplate(TemplateEntity template) {
		// b() runs before c(), and m() is reached only when the insert returns normally; if the
		// insert throws, m() is skipped and the exception leaves after e() runs in finally.
		this.database.b();
		this.database.c();
		try {
			long id = this.templateInsertionAdapter.insertAndReturnId(template);
			this.database.m();
			return id;
		} finally {
			// Sits in finally so every path out of the try, normal return or exception, calls e()
			// exactly once after c().
			this.database.e();
		}
	}

	/**
	 * Follows the same b(), c(), m(), e() bracket as insertTemplate but returns nothing; a result
	 * whose key already exists replaces the stored row.
	 */
	@Override
	public void insertResult(ParseResultEntity parseResult) {
		this.database.b();
		this.database.c();
		try {
			this.resultInsertionAdapter.a(parseResult);
			this.database.m();
		} finally {
			this.database.e();
		}
	}

	/**
	 * Same bracket as the other inserts, writing one history row through the history adapter's
	 * INSERT OR REPLACE.
	 */
	@Override
	public void insertHistory(HistoryEntity historyEntity) {
		this.database.b();
		this.database.c();
		try {
			this.historyInsertionAdapter.a(historyEntity);
			this.database.m();
		} finally {
			this.database.e();
		}
	}

	/**
	 * The whole list goes through a single adapter call inside one c() and e() bracket, so m()
	 * runs once for the batch rather than once per template.
	 */
	@Override
	public void saveTemplates(List<TemplateEntity> templates) {
		this.database.b();
		this.database.c();
		try {
			// Each template is written with INSERT OR REPLACE, so entries whose ids already exist
			// overwrite their stored rows.
			this.templateInsertionAdapter.a(templates);
			this.database.m();
		} finally {
			this.database.e();
		}
	}

	@Override
	public void removeTemplate(int id) {
		// Deletes by primary key only; an id with no matching row makes the DELETE affect zero
		// rows rather than raise an error.
		remove(this.templateDeletionAdapter, id);
	}

	@Override
	public void removeResult(int id) {
		// Shares the remove helper with removeTemplate; only the adapter, and so the table,
		// differs.
		remove(this.resultDeletionAdapter, id);
	}

	/**
	 * Runs a deletion statement with the id bound at its single placeholder, inside a transaction.
	 */
	private void remove(n deletionAdapter, int id) {
		this.database.b();
		// The statement is taken from the adapter and bound before c() is called, so binding
		// happens outside the c() and e() bracket.
		final f_2 _stmt = deletionAdapter.a();
		// Position 1 matches the single ? in both deletion SQL strings; a deletion adapter with
		// more placeholders would need more bindings here.
		_stmt.a(1, id);
		this.database.c();
		try {
			// The value returned by b() is not used, so callers cannot tell from this method
			// whether any row was deleted.
			_stmt.b();
			this.database.m();
		} finally {
			this.database.e();
			// Runs after e() in the same finally block, so the statement is handed back to its
			// adapter even when executing it throws.
			deletionAdapter.a(_stmt);
		}
	}

	/**
	 * Unlike getAllTemplates, this builds no cursor now; it hands a Callable that reads the same
	 * SELECT whenever it is run.
	 */
	@Override
	public LiveData<List<TemplateEntity>> getTemplatesLiveData() {
		// The second argument is the placeholder count, 0 here because the SQL has no ?; the
		// filtered queries below pass 1.
		final j_2 _statement = j_2.a("SELECT * from templates", 0);
		// The string array names the one table the query reads; the boolean passed alongside is
		// false.
		return this.database.g().a(new String[]{"templates"}, false, new Callable<List<TemplateEntity>>() {
			@Override
			public List<TemplateEntity> call() {
				// A fresh cursor is opened on every run of call() and closed in finally, so
				// repeated runs never share or leak a cursor.
				final Cursor _cursor = c.q.q.b_2.a(TemplateDaoImpl.this.database, _statement, false, null);
				try {
					// Column positions are looked up by name once per run and then used for every
					// row, so the order of columns in SELECT * does not matter.
					final int _cursorIndexOfId = v.a(_cursor, "id");
					final int _cursorIndexOfName = v.a(_cursor, "name");
					final int _cursorIndexOfUri = v.a(_cursor, "uri");
					final int _cursorIndexOfUriCustomParameter = v.a(_cursor, "uri_custom_parameter");
					final int _cursorIndexOfUserAgent = v.a(_cursor, "user_agent");
					final int _cursorIndexOfTemplateType = v.a(_cursor, "template_type");
					final int _cursorIndexOfRequestRate = v.a(_cursor, "request_rate");
					final int _cursorIndexOfMaxResultsCount = v.a(_cursor, "max_results_count");
					final int _cursorIndexOfResultsOnlyLast = v.a(_cursor, "results_only_last");
					final int _cursorIndexOfResultsReverse = v.a(_cursor, "results_reverse");
					final int _cursorIndexOfCompareWith = v.a(_cursor, "compare_with");
					final int _cursorIndexOfCondition = v.a(_cursor, "condition");
					final int _cursorIndexOfRegexInput = v.a(_cursor, "regex_input");
					final int _cursorIndexOfRegexOutput = v.a(_cursor, "regex_output");
					final int _cursorIndexOfCssInput = v.a(_cursor, "css_input");
					final int _cursorIndexOfJsonPath = v.a(_cursor, "json_path");
					final int _cursorIndexOfConnectionTimeout = v.a(_cursor, "connection_timeout");
					final int _cursorIndexOfSocketTimeout = v.a(_cursor, "socket_timeout");
					final int _cursorIndexOfNotification = v.a(_cursor, "notification");
					final int _cursorIndexOfNotifyOnlyOnCondition = v.a(_cursor, "notify_only_on_condition");
					final int _cursorIndexOfEnabled = v.a(_cursor, "enabled");
					final int _cursorIndexOfWidgetIds = v.a(_cursor, "widget_ids");
					// Pre-sizes the list to the row count; zero rows yields an empty list, never
					// null.
					final List<TemplateEntity> _result = new ArrayList<TemplateEntity>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final TemplateEntity _item;
						final Integer _tmpId;
						// Only id gets an explicit null check, producing a null Integer; the int
						// columns below are read straight with getInt.
						if (_cursor.isNull(_cursorIndexOfId)) {
							_tmpId = null;
						} else {
							_tmpId = _cursor.getInt(_cursorIndexOfId);
						}
						final String _tmpName;
						_tmpName = _cursor.getString(_cursorIndexOfName);
						final String _tmpUri;
						_tmpUri = _cursor.getString(_cursorIndexOfUri);
						final String _tmpUriCustomParameter;
						_tmpUriCustomParameter = _cursor.getString(_cursorIndexOfUriCustomParameter);
						final int _tmpUserAgent;
						_tmpUserAgent = _cursor.getInt(_cursorIndexOfUserAgent);
						final int _tmpTemplateType;
						_tmpTemplateType = _cursor.getInt(_cursorIndexOfTemplateType);
						final int _tmpRequestRate;
						_tmpRequestRate = _cursor.getInt(_cursorIndexOfRequestRate);
						final int _tmpMaxResultsCount;
						_tmpMaxResultsCount = _cursor.getInt(_cursorIndexOfMaxResultsCount);
						final boolean _tmpResultsOnlyLast;
						final int _tmp;
						// Decodes the stored integer back to a boolean: 1 gives true, 0 gives
						// false, and any other nonzero value also gives true.
						_tmp = _cursor.getInt(_cursorIndexOfResultsOnlyLast);
						_tmpResultsOnlyLast = _tmp != 0;
						final boolean _tmpResultsReverse;
						final int _tmp_1;
						_tmp_1 = _cursor.getInt(_cursorIndexOfResultsReverse);
						_tmpResultsReverse = _tmp_1 != 0;
						final String _tmpCompareWith;
						_tmpCompareWith = _cursor.getString(_cursorIndexOfCompareWith);
						final int _tmpCondition;
						_tmpCondition = _cursor.getInt(_cursorIndexOfCondition);
						final String _tmpRegexInput;
						_tmpRegexInput = _cursor.getString(_cursorIndexOfRegexInput);
						final String _tmpRegexOutput;
						_tmpRegexOutput = _cursor.getString(_cursorIndexOfRegexOutput);
						final String _tmpCssInput;
						_tmpCssInput = _cursor.getString(_cursorIndexOfCssInput);
						final String _tmpJsonPath;
						_tmpJsonPath = _cursor.getString(_cursorIndexOfJsonPath);
						final int _tmpConnectionTimeout;
						_tmpConnectionTimeout = _cursor.getInt(_cursorIndexOfConnectionTimeout);
						final int _tmpSocketTimeout;
						_tmpSocketTimeout = _cursor.getInt(_cursorIndexOfSocketTimeout);
						final boolean _tmpNotification;
						final int _tmp_2;
						_tmp_2 = _cursor.getInt(_cursorIndexOfNotification);
						_tmpNotification = _tmp_2 != 0;
						final boolean _tmpNotifyOnlyOnCondition;
						final int _tmp_3;
						_tmp_3 = _cursor.getInt(_cursorIndexOfNotifyOnlyOnCondition);
						_tmpNotifyOnlyOnCondition = _tmp_3 != 0;
						final boolean _tmpEnabled;
						final int _tmp_4;
						_tmp_4 = _cursor.getInt(_cursorIndexOfEnabled);
						_tmpEnabled = _tmp_4 != 0;
						final String _tmpWidgetIds;
						_tmpWidgetIds = _cursor.getString(_cursorIndexOfWidgetIds);
						// Arguments follow TemplateEntity's constructor order, which matches the
						// insert binder's column order; this mapping is repeated in getTemplate,
						// getAllTemplates, getNotifyingTemplates and getWidgetTemplates, and all
						// copies must change together.
						_item = new TemplateEntity(_tmpId, _tmpName, _tmpUri, _tmpUriCustomParameter, _tmpUserAgent, _tmpTemplateType, _tmpRequestRate, _tmpMaxResultsCount, _tmpResultsOnlyLast, _tmpResultsReverse, _tmpCompareWith, _tmpCondition, _tmpRegexInput, _tmpRegexOutput, _tmpCssInput, _tmpJsonPath, _tmpConnectionTimeout, _tmpSocketTimeout, _tmpNotification, _tmpNotifyOnlyOnCondition, _tmpEnabled, _tmpWidgetIds);
						_result.add(_item);
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			// The statement is released here rather than after call(), so it stays available for
			// every rerun of the query until the Callable itself is collected.
			@Override
			public void finalize() {
				_statement.b();
			}
		});
	}

	/**
	 * Synchronous single-row lookup that returns null when no results row has the given id.
	 */
	@Override
	public ParseResultEntity getResult(int id) {
		final String _sql = "SELECT * from results WHERE id = ?";
		// Placeholder count 1 matches the single ? in the SQL, and the id is then bound at
		// position 1.
		final j_2 _statement = j_2.a(_sql, 1);
		int _argIndex = 1;
		_statement.a(_argIndex, id);
		// b() is called before the query runs, just as in the write methods.
		this.database.b();
		final Cursor _cursor = c.q.q.b_2.a(this.database, _statement, false, null);
		try {
			final int _cursorIndexOfId = v.a(_cursor, "id");
			final int _cursorIndexOfResult = v.a(_cursor, "result");
			final ParseResultEntity _result;
			// Only the first row is read; for example getResult(42) with no row whose id is 42
			// skips this branch and returns null.
			if (_cursor.moveToFirst()) {
				final Integer _tmpId;
				if (_cursor.isNull(_cursorIndexOfId)) {
					_tmpId = null;
				} else {
					_tmpId = _cursor.getInt(_cursorIndexOfId);
				}
				final String _tmpResult;
				_tmpResult = _cursor.getString(_cursorIndexOfResult);
				_result = new ParseResultEntity(_tmpId, _tmpResult);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			// Cursor closed first, then the statement released, both in finally so they run even
			// if reading a column throws.
			_cursor.close();
			_statement.b();
		}
	}

	/**
	 * templateId is bound once when the LiveData is built, so showing another template's history
	 * needs a new call rather than a change to this one.
	 */
	@Override
	public LiveData<List<HistoryEntity>> getHistoryLiveData(int templateId) {
		// Rows come back with the largest timestamp first; timestamps 100, 300 and 200 are
		// returned as 300, 200, 100.
		final String _sql = "SELECT * from history WHERE template_id = ? ORDER BY timestamp DESC";
		final j_2 _statement = j_2.a(_sql, 1);
		int _argIndex = 1;
		_statement.a(_argIndex, templateId);
		// The array names only history, the single table this query reads.
		return this.database.g().a(new String[]{"history"}, false, new Callable<List<HistoryEntity>>() {
			@Override
			public List<HistoryEntity> call() {
				final Cursor _cursor = c.q.q.b_2.a(TemplateDaoImpl.this.database, _statement, false, null);
				try {
					final int _cursorIndexOfId = v.a(_cursor, "id");
					final int _cursorIndexOfTemplateId = v.a(_cursor, "template_id");
					final int _cursorIndexOfTimestamp = v.a(_cursor, "timestamp");
					final int _cursorIndexOfResult = v.a(_cursor, "result");
					// Sized to the cursor's row count, so a template with no history yields an
					// empty list.
					final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final HistoryEntity _item;
						final Integer _tmpId;
						if (_cursor.isNull(_cursorIndexOfId)) {
							_tmpId = null;
						} else {
							_tmpId = _cursor.getInt(_cursorIndexOfId);
						}
						final int _tmpTemplateId;
						_tmpTemplateId = _cursor.getInt(_cursorIndexOfTemplateId);
						final long _tmpTimestamp;
						// Read with getLong, matching the long timestamp bound by the history
						// insert adapter at position 3.
						_tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
						final String _tmpResult;
						_tmpResult = _cursor.getString(_cursorIndexOfResult);
						// Argument order is id, template id, timestamp, result, matching the
						// history table's column order in the insert SQL.
						_item = new HistoryEntity(_tmpId, _tmpTemplateId, _tmpTimestamp, _tmpResult);
						_result.add(_item);
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			// Releases the bound statement when the Callable is collected, so the templateId
			// binding lasts for every rerun of call().
			@Override
			public void finalize() {
				_statement.b();
			}
		});
	}

	/**
	 * Synchronous lookup of one template by id; returns null when no row matches, otherwise an
	 * entity built from the first row.
	 */
	@Override
	public TemplateEntity getTemplate(int id) {
		final String _sql = "SELECT * from templates WHERE id = ?";
		// Count 1 matches the single id placeholder bound at position 1 just below.
		final j_2 _statement = j_2.a(_sql, 1);
		int _argIndex = 1;
		_statement.a(_argIndex, id);
		// b() precedes the query, as in getResult and the writes.
		this.database.b();
		final Cursor _cursor = c.q.q.b_2.a(this.database, _statement, false, null);
		try {
			final int _cursorIndexOfId = v.a(_cursor, "id");
			final int _cursorIndexOfName = v.a(_cursor, "name");
			final int _cursorIndexOfUri = v.a(_cursor, "uri");
			final int _cursorIndexOfUriCustomParameter = v.a(_cursor, "uri_custom_parameter");
			final int _cursorIndexOfUserAgent = v.a(_cursor, "user_agent");
			final int _cursorIndexOfTemplateType = v.a(_cursor, "template_type");
			final int _cursorIndexOfRequestRate = v.a(_cursor, "request_rate");
			final int _cursorIndexOfMaxResultsCount = v.a(_cursor, "max_results_count");
			final int _cursorIndexOfResultsOnlyLast = v.a(_cursor, "results_only_last");
			final int _cursorIndexOfResultsReverse = v.a(_cursor, "results_reverse");
			final int _cursorIndexOfCompareWith = v.a(_cursor, "compare_with");
			final int _cursorIndexOfCondition = v.a(_cursor, "condition");
			final int _cursorIndexOfRegexInput = v.a(_cursor, "regex_input");
			final int _cursorIndexOfRegexOutput = v.a(_cursor, "regex_output");
			final int _cursorIndexOfCssInput = v.a(_cursor, "css_input");
			final int _cursorIndexOfJsonPath = v.a(_cursor, "json_path");
			final int _cursorIndexOfConnectionTimeout = v.a(_cursor, "connection_timeout");
			final int _cursorIndexOfSocketTimeout = v.a(_cursor, "socket_timeout");
			final int _cursorIndexOfNotification = v.a(_cursor, "notification");
			final int _cursorIndexOfNotifyOnlyOnCondition = v.a(_cursor, "notify_only_on_condition");
			final int _cursorIndexOfEnabled = v.a(_cursor, "enabled");
			final int _cursorIndexOfWidgetIds = v.a(_cursor, "widget_ids");
			final TemplateEntity _result;
			// A missing id leaves the cursor empty, so this test fails and the method returns null
			// instead of throwing.
			if (_cursor.moveToFirst()) {
				final Integer _tmpId;
				if (_cursor.isNull(_cursorIndexOfId)) {
					_tmpId = null;
				} else {
					_tmpId = _cursor.getInt(_cursorIndexOfId);
				}
				final String _tmpName;
				_tmpName = _cursor.getString(_cursorIndexOfName);
				final String _tmpUri;
				_tmpUri = _cursor.getString(_cursorIndexOfUri);
				final String _tmpUriCustomParameter;
				_tmpUriCustomParameter = _cursor.getString(_cursorIndexOfUriCustomParameter);
				final int _tmpUserAgent;
				_tmpUserAgent = _cursor.getInt(_cursorIndexOfUserAgent);
				final int _tmpTemplateType;
				_tmpTemplateType = _cursor.getInt(_cursorIndexOfTemplateType);
				final int _tmpRequestRate;
				_tmpRequestRate = _cursor.getInt(_cursorIndexOfRequestRate);
				final int _tmpMaxResultsCount;
				_tmpMaxResultsCount = _cursor.getInt(_cursorIndexOfMaxResultsCount);
				final boolean _tmpResultsOnlyLast;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfResultsOnlyLast);
				_tmpResultsOnlyLast = _tmp != 0;
				final boolean _tmpResultsReverse;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfResultsReverse);
				_tmpResultsReverse = _tmp_1 != 0;
				final String _tmpCompareWith;
				_tmpCompareWith = _cursor.getString(_cursorIndexOfCompareWith);
				final int _tmpCondition;
				_tmpCondition = _cursor.getInt(_cursorIndexOfCondition);
				final String _tmpRegexInput;
				_tmpRegexInput = _cursor.getString(_cursorIndexOfRegexInput);
				final String _tmpRegexOutput;
				_tmpRegexOutput = _cursor.getString(_cursorIndexOfRegexOutput);
				final String _tmpCssInput;
				_tmpCssInput = _cursor.getString(_cursorIndexOfCssInput);
				final String _tmpJsonPath;
				_tmpJsonPath = _cursor.getString(_cursorIndexOfJsonPath);
				final int _tmpConnectionTimeout;
				_tmpConnectionTimeout = _cursor.getInt(_cursorIndexOfConnectionTimeout);
				final int _tmpSocketTimeout;
				_tmpSocketTimeout = _cursor.getInt(_cursorIndexOfSocketTimeout);
				final boolean _tmpNotification;
				final int _tmp_2;
				_tmp_2 = _cursor.getInt(_cursorIndexOfNotification);
				_tmpNotification = _tmp_2 != 0;
				final boolean _tmpNotifyOnlyOnCondition;
				final int _tmp_3;
				_tmp_3 = _cursor.getInt(_cursorIndexOfNotifyOnlyOnCondition);
				_tmpNotifyOnlyOnCondition = _tmp_3 != 0;
				final boolean _tmpEnabled;
				final int _tmp_4;
				_tmp_4 = _cursor.getInt(_cursorIndexOfEnabled);
				_tmpEnabled = _tmp_4 != 0;
				final String _tmpWidgetIds;
				_tmpWidgetIds = _cursor.getString(_cursorIndexOfWidgetIds);
				// Same constructor argument order as the row reader in getTemplatesLiveData; keep
				// both in step with the insert binder.
				_result = new TemplateEntity(_tmpId, _tmpName, _tmpUri, _tmpUriCustomParameter, _tmpUserAgent, _tmpTemplateType, _tmpRequestRate, _tmpMaxResultsCount, _tmpResultsOnlyLast, _tmpResultsReverse, _tmpCompareWith, _tmpCondition, _tmpRegexInput, _tmpRegexOutput, _tmpCssInput, _tmpJsonPath, _tmpConnectionTimeout, _tmpSocketTimeout, _tmpNotification, _tmpNotifyOnlyOnCondition, _tmpEnabled, _tmpWidgetIds);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.b();
		}
	}

	/**
	 * Synchronous counterpart of getTemplatesLiveData with the same SQL and row mapping, returning
	 * the list once instead of a rerunnable query.
	 */
	@Override
	public List<TemplateEntity> getAllTemplates() {
		// No WHERE clause, so every stored template is returned, including disabled ones.
		final String _sql = "SELECT * from templates";
		final j_2 _statement = j_2.a(_sql, 0);
		this.database.b();
		final Cursor _cursor = c.q.q.b_2.a(this.database, _statement, false, null);
		try {
			final int _cursorIndexOfId = v.a(_cursor, "id");
			final int _cursorIndexOfName = v.a(_cursor, "name");
			final int _cursorIndexOfUri = v.a(_cursor, "uri");
			final int _cursorIndexOfUriCustomParameter = v.a(_cursor, "uri_custom_parameter");
			final int _cursorIndexOfUserAgent = v.a(_cursor, "user_agent");
			final int _cursorIndexOfTemplateType = v.a(_cursor, "template_type");
			final int _cursorIndexOfRequestRate = v.a(_cursor, "request_rate");
			final int _cursorIndexOfMaxResultsCount = v.a(_cursor, "max_results_count");
			final int _cursorIndexOfResultsOnlyLast = v.a(_cursor, "results_only_last");
			final int _cursorIndexOfResultsReverse = v.a(_cursor, "results_reverse");
			final int _cursorIndexOfCompareWith = v.a(_cursor, "compare_with");
			final int _cursorIndexOfCondition = v.a(_cursor, "condition");
			final int _cursorIndexOfRegexInput = v.a(_cursor, "regex_input");
			final int _cursorIndexOfRegexOutput = v.a(_cursor, "regex_output");
			final int _cursorIndexOfCssInput = v.a(_cursor, "css_input");
			final int _cursorIndexOfJsonPath = v.a(_cursor, "json_path");
			final int _cursorIndexOfConnectionTimeout = v.a(_cursor, "connection_timeout");
			final int _cursorIndexOfSocketTimeout = v.a(_cursor, "socket_timeout");
			final int _cursorIndexOfNotification = v.a(_cursor, "notification");
			final int _cursorIndexOfNotifyOnlyOnCondition = v.a(_cursor, "notify_only_on_condition");
			final int _cursorIndexOfEnabled = v.a(_cursor, "enabled");
			final int _cursorIndexOfWidgetIds = v.a(_cursor, "widget_ids");
			// Pre-sized to the row count; an empty table gives an empty list.
			final List<TemplateEntity> _result = new ArrayList<TemplateEntity>(_cursor.getCount());
			// Each iteration builds one TemplateEntity from the current row, so the list keeps the
			// order in which rows come back from the cursor.
			while (_cursor.moveToNext()) {
				final TemplateEntity _item;
				final Integer _tmpId;
				if (_cursor.isNull(_cursorIndexOfId)) {
					_tmpId = null;
				} else {
					_tmpId = _cursor.getInt(_cursorIndexOfId);
				}
				final String _tmpName;
				_tmpName = _cursor.getString(_cursorIndexOfName);
				final String _tmpUri;
				_tmpUri = _cursor.getString(_cursorIndexOfUri);
				final String _tmpUriCustomParameter;
				_tmpUriCustomParameter = _cursor.getString(_cursorIndexOfUriCustomParameter);
				final int _tmpUserAgent;
				_tmpUserAgent = _cursor.getInt(_cursorIndexOfUserAgent);
				final int _tmpTemplateType;
				_tmpTemplateType = _cursor.getInt(_cursorIndexOfTemplateType);
				final int _tmpRequestRate;
				_tmpRequestRate = _cursor.getInt(_cursorIndexOfRequestRate);
				final int _tmpMaxResultsCount;
				_tmpMaxResultsCount = _cursor.getInt(_cursorIndexOfMaxResultsCount);
				final boolean _tmpResultsOnlyLast;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfResultsOnlyLast);
				_tmpResultsOnlyLast = _tmp != 0;
				final boolean _tmpResultsReverse;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfResultsReverse);
				_tmpResultsReverse = _tmp_1 != 0;
				final String _tmpCompareWith;
				_tmpCompareWith = _cursor.getString(_cursorIndexOfCompareWith);
				final int _tmpCondition;
				_tmpCondition = _cursor.getInt(_cursorIndexOfCondition);
				final String _tmpRegexInput;
				_tmpRegexInput = _cursor.getString(_cursorIndexOfRegexInput);
				final String _tmpRegexOutput;
				_tmpRegexOutput = _cursor.getString(_cursorIndexOfRegexOutput);
				final String _tmpCssInput;
				_tmpCssInput = _cursor.getString(_cursorIndexOfCssInput);
				final String _tmpJsonPath;
				_tmpJsonPath = _cursor.getString(_cursorIndexOfJsonPath);
				final int _tmpConnectionTimeout;
				_tmpConnectionTimeout = _cursor.getInt(_cursorIndexOfConnectionTimeout);
				final int _tmpSocketTimeout;
				_tmpSocketTimeout = _cursor.getInt(_cursorIndexOfSocketTimeout);
				final boolean _tmpNotification;
				final int _tmp_2;
				_tmp_2 = _cursor.getInt(_cursorIndexOfNotification);
				_tmpNotification = _tmp_2 != 0;
				final boolean _tmpNotifyOnlyOnCondition;
				final int _tmp_3;
				_tmp_3 = _cursor.getInt(_cursorIndexOfNotifyOnlyOnCondition);
				_tmpNotifyOnlyOnCondition = _tmp_3 != 0;
				final boolean _tmpEnabled;
				final int _tmp_4;
				_tmp_4 = _cursor.getInt(_cursorIndexOfEnabled);
				_tmpEnabled = _tmp_4 != 0;
				final String _tmpWidgetIds;
				_tmpWidgetIds = _cursor.getString(_cursorIndexOfWidgetIds);
				_item = new TemplateEntity(_tmpId, _tmpName, _tmpUri, _tmpUriCustomParameter, _tmpUserAgent, _tmpTemplateType, _tmpRequestRate, _tmpMaxResultsCount, _tmpResultsOnlyLast, _tmpResultsReverse, _tmpCompareWith, _tmpCondition, _tmpRegexInput, _tmpRegexOutput, _tmpCssInput, _tmpJsonPath, _tmpConnectionTimeout, _tmpSocketTimeout, _tmpNotification, _tmpNotifyOnlyOnCondition, _tmpEnabled, _tmpWidgetIds);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.b();
		}
	}

	/**
	 * Returns only templates whose enabled and notification flags are both stored as 1, using the
	 * same row mapping as getAllTemplates.
	 */
	@Override
	public List<TemplateEntity> getNotifyingTemplates() {
		// Because the insert binder stores true as 1, this matches templates with both flags true;
		// a template with notification true but enabled false is left out.
		final String _sql = "SELECT * FROM templates WHERE enabled = 1 AND notification = 1";
		final j_2 _statement = j_2.a(_sql, 0);
		// b() precedes the query, as in the other synchronous reads.
		this.database.b();
		final Cursor _cursor = c.q.q.b_2.a(this.database, _statement, false, null);
		try {
			final int _cursorIndexOfId = v.a(_cursor, "id");
			final int _cursorIndexOfName = v.a(_cursor, "name");
			final int _cursorIndexOfUri = v.a(_cursor, "uri");
			final int _cursorIndexOfUriCustomParameter = v.a(_cursor, "uri_custom_parameter");
			final int _cursorIndexOfUserAgent = v.a(_cursor, "user_agent");
			final int _cursorIndexOfTemplateType = v.a(_cursor, "template_type");
			final int _cursorIndexOfRequestRate = v.a(_cursor, "request_rate");
			final int _cursorIndexOfMaxResultsCount = v.a(_cursor, "max_results_count");
			final int _cursorIndexOfResultsOnlyLast = v.a(_cursor, "results_only_last");
			final int _cursorIndexOfResultsReverse = v.a(_cursor, "results_reverse");
			final int _cursorIndexOfCompareWith = v.a(_cursor, "compare_with");
			final int _cursorIndexOfCondition = v.a(_cursor, "condition");
			final int _cursorIndexOfRegexInput = v.a(_cursor, "regex_input");
			final int _cursorIndexOfRegexOutput = v.a(_cursor, "regex_output");
			final int _cursorIndexOfCssInput = v.a(_cursor, "css_input");
			final int _cursorIndexOfJsonPath = v.a(_cursor, "json_path");
			final int _cursorIndexOfConnectionTimeout = v.a(_cursor, "connection_timeout");
			final int _cursorIndexOfSocketTimeout = v.a(_cursor, "socket_timeout");
			final int _cursorIndexOfNotification = v.a(_cursor, "notification");
			final int _cursorIndexOfNotifyOnlyOnCondition = v.a(_cursor, "notify_only_on_condition");
			final int _cursorIndexOfEnabled = v.a(_cursor, "enabled");
			final int _cursorIndexOfWidgetIds = v.a(_cursor, "widget_ids");
			// Empty when no template has both flags set.
			final List<TemplateEntity> _result = new ArrayList<TemplateEntity>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final TemplateEntity _item;
				final Integer _tmpId;
				if (_cursor.isNull(_cursorIndexOfId)) {
					_tmpId = null;
				} else {
					_tmpId = _cursor.getInt(_cursorIndexOfId);
				}
				final String _tmpName;
				_tmpName = _cursor.getString(_cursorIndexOfName);
				final String _tmpUri;
				_tmpUri = _cursor.getString(_cursorIndexOfUri);
				final String _tmpUriCustomParameter;
				_tmpUriCustomParameter = _cursor.getString(_cursorIndexOfUriCustomParameter);
				final int _tmpUserAgent;
				_tmpUserAgent = _cursor.getInt(_cursorIndexOfUserAgent);
				final int _tmpTemplateType;
				_tmpTemplateType = _cursor.getInt(_cursorIndexOfTemplateType);
				final int _tmpRequestRate;
				_tmpRequestRate = _cursor.getInt(_cursorIndexOfRequestRate);
				final int _tmpMaxResultsCount;
				_tmpMaxResultsCount = _cursor.getInt(_cursorIndexOfMaxResultsCount);
				final boolean _tmpResultsOnlyLast;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfResultsOnlyLast);
				_tmpResultsOnlyLast = _tmp != 0;
				final boolean _tmpResultsReverse;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfResultsReverse);
				_tmpResultsReverse = _tmp_1 != 0;
				final String _tmpCompareWith;
				_tmpCompareWith = _cursor.getString(_cursorIndexOfCompareWith);
				final int _tmpCondition;
				_tmpCondition = _cursor.getInt(_cursorIndexOfCondition);
				final String _tmpRegexInput;
				_tmpRegexInput = _cursor.getString(_cursorIndexOfRegexInput);
				final String _tmpRegexOutput;
				_tmpRegexOutput = _cursor.getString(_cursorIndexOfRegexOutput);
				final String _tmpCssInput;
				_tmpCssInput = _cursor.getString(_cursorIndexOfCssInput);
				final String _tmpJsonPath;
				_tmpJsonPath = _cursor.getString(_cursorIndexOfJsonPath);
				final int _tmpConnectionTimeout;
				_tmpConnectionTimeout = _cursor.getInt(_cursorIndexOfConnectionTimeout);
				final int _tmpSocketTimeout;
				_tmpSocketTimeout = _cursor.getInt(_cursorIndexOfSocketTimeout);
				final boolean _tmpNotification;
				final int _tmp_2;
				_tmp_2 = _cursor.getInt(_cursorIndexOfNotification);
				_tmpNotification = _tmp_2 != 0;
				final boolean _tmpNotifyOnlyOnCondition;
				final int _tmp_3;
				_tmp_3 = _cursor.getInt(_cursorIndexOfNotifyOnlyOnCondition);
				_tmpNotifyOnlyOnCondition = _tmp_3 != 0;
				final boolean _tmpEnabled;
				final int _tmp_4;
				_tmp_4 = _cursor.getInt(_cursorIndexOfEnabled);
				_tmpEnabled = _tmp_4 != 0;
				final String _tmpWidgetIds;
				_tmpWidgetIds = _cursor.getString(_cursorIndexOfWidgetIds);
				_item = new TemplateEntity(_tmpId, _tmpName, _tmpUri, _tmpUriCustomParameter, _tmpUserAgent, _tmpTemplateType, _tmpRequestRate, _tmpMaxResultsCount, _tmpResultsOnlyLast, _tmpResultsReverse, _tmpCompareWith, _tmpCondition, _tmpRegexInput, _tmpRegexOutput, _tmpCssInput, _tmpJsonPath, _tmpConnectionTimeout, _tmpSocketTimeout, _tmpNotification, _tmpNotifyOnlyOnCondition, _tmpEnabled, _tmpWidgetIds);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.b();
		}
	}

	/**
	 * Returns templates that have a widget_ids value, using the same row mapping as
	 * getAllTemplates.
	 */
	@Override
	public List<TemplateEntity> getWidgetTemplates() {
		// A NULL widget_ids also fails this test, since in SQL a comparison with NULL is not true,
		// so rows with a null widgetIds are left out as well.
		final String _sql = "SELECT * FROM templates WHERE widget_ids != ''";
		final j_2 _statement = j_2.a(_sql, 0);
		this.database.b();
		final Cursor _cursor = c.q.q.b_2.a(this.database, _statement, false, null);
		try {
			final int _cursorIndexOfId = v.a(_cursor, "id");
			final int _cursorIndexOfName = v.a(_cursor, "name");
			final int _cursorIndexOfUri = v.a(_cursor, "uri");
			final int _cursorIndexOfUriCustomParameter = v.a(_cursor, "uri_custom_parameter");
			final int _cursorIndexOfUserAgent = v.a(_cursor, "user_agent");
			final int _cursorIndexOfTemplateType = v.a(_cursor, "template_type");
			final int _cursorIndexOfRequestRate = v.a(_cursor, "request_rate");
			final int _cursorIndexOfMaxResultsCount = v.a(_cursor, "max_results_count");
			final int _cursorIndexOfResultsOnlyLast = v.a(_cursor, "results_only_last");
			final int _cursorIndexOfResultsReverse = v.a(_cursor, "results_reverse");
			final int _cursorIndexOfCompareWith = v.a(_cursor, "compare_with");
			final int _cursorIndexOfCondition = v.a(_cursor, "condition");
			final int _cursorIndexOfRegexInput = v.a(_cursor, "regex_input");
			final int _cursorIndexOfRegexOutput = v.a(_cursor, "regex_output");
			final int _cursorIndexOfCssInput = v.a(_cursor, "css_input");
			final int _cursorIndexOfJsonPath = v.a(_cursor, "json_path");
			final int _cursorIndexOfConnectionTimeout = v.a(_cursor, "connection_timeout");
			final int _cursorIndexOfSocketTimeout = v.a(_cursor, "socket_timeout");
			final int _cursorIndexOfNotification = v.a(_cursor, "notification");
			final int _cursorIndexOfNotifyOnlyOnCondition = v.a(_cursor, "notify_only_on_condition");
			final int _cursorIndexOfEnabled = v.a(_cursor, "enabled");
			final int _cursorIndexOfWidgetIds = v.a(_cursor, "widget_ids");
			// Pre-sized to the number of matching rows; no matches gives an empty list.
			final List<TemplateEntity> _result = new ArrayList<TemplateEntity>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final TemplateEntity _item;
				final Integer _tmpId;
				if (_cursor.isNull(_cursorIndexOfId)) {
					_tmpId = null;
				} else {
					_tmpId = _cursor.getInt(_cursorIndexOfId);
				}
				final String _tmpName;
				_tmpName = _cursor.getString(_cursorIndexOfName);
				final String _tmpUri;
				_tmpUri = _cursor.getString(_cursorIndexOfUri);
				final String _tmpUriCustomParameter;
				_tmpUriCustomParameter = _cursor.getString(_cursorIndexOfUriCustomParameter);
				final int _tmpUserAgent;
				_tmpUserAgent = _cursor.getInt(_cursorIndexOfUserAgent);
				final int _tmpTemplateType;
				_tmpTemplateType = _cursor.getInt(_cursorIndexOfTemplateType);
				final int _tmpRequestRate;
				_tmpRequestRate = _cursor.getInt(_cursorIndexOfRequestRate);
				final int _tmpMaxResultsCount;
				_tmpMaxResultsCount = _cursor.getInt(_cursorIndexOfMaxResultsCount);
				final boolean _tmpResultsOnlyLast;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfResultsOnlyLast);
				_tmpResultsOnlyLast = _tmp != 0;
				final boolean _tmpResultsReverse;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfResultsReverse);
				_tmpResultsReverse = _tmp_1 != 0;
				final String _tmpCompareWith;
				_tmpCompareWith = _cursor.getString(_cursorIndexOfCompareWith);
				final int _tmpCondition;
				_tmpCondition = _cursor.getInt(_cursorIndexOfCondition);
				final String _tmpRegexInput;
				_tmpRegexInput = _cursor.getString(_cursorIndexOfRegexInput);
				final String _tmpRegexOutput;
				_tmpRegexOutput = _cursor.getString(_cursorIndexOfRegexOutput);
				final String _tmpCssInput;
				_tmpCssInput = _cursor.getString(_cursorIndexOfCssInput);
				final String _tmpJsonPath;
				_tmpJsonPath = _cursor.getString(_cursorIndexOfJsonPath);
				final int _tmpConnectionTimeout;
				_tmpConnectionTimeout = _cursor.getInt(_cursorIndexOfConnectionTimeout);
				final int _tmpSocketTimeout;
				_tmpSocketTimeout = _cursor.getInt(_cursorIndexOfSocketTimeout);
				final boolean _tmpNotification;
				final int _tmp_2;
				_tmp_2 = _cursor.getInt(_cursorIndexOfNotification);
				_tmpNotification = _tmp_2 != 0;
				final boolean _tmpNotifyOnlyOnCondition;
				final int _tmp_3;
				_tmp_3 = _cursor.getInt(_cursorIndexOfNotifyOnlyOnCondition);
				_tmpNotifyOnlyOnCondition = _tmp_3 != 0;
				final boolean _tmpEnabled;
				final int _tmp_4;
				_tmp_4 = _cursor.getInt(_cursorIndexOfEnabled);
				_tmpEnabled = _tmp_4 != 0;
				final String _tmpWidgetIds;
				_tmpWidgetIds = _cursor.getString(_cursorIndexOfWidgetIds);
				_item = new TemplateEntity(_tmpId, _tmpName, _tmpUri, _tmpUriCustomParameter, _tmpUserAgent, _tmpTemplateType, _tmpRequestRate, _tmpMaxResultsCount, _tmpResultsOnlyLast, _tmpResultsReverse, _tmpCompareWith, _tmpCondition, _tmpRegexInput, _tmpRegexOutput, _tmpCssInput, _tmpJsonPath, _tmpConnectionTimeout, _tmpSocketTimeout, _tmpNotification, _tmpNotifyOnlyOnCondition, _tmpEnabled, _tmpWidgetIds);
				_result.add(_item);
			}
			return _result;
		} finally {
			// Closes the cursor and then releases the statement in finally, the same cleanup order
			// as every other synchronous read here.
			_cursor.close();
			_statement.b();
		}
	}
}
