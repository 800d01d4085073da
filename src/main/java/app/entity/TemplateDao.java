/*
 * Declares the data operations over templates, parse results and history: inserting, bulk-saving
 * and removing by id, single lookups, lists narrowed to notifying or widget templates, and
 * LiveData streams of every template and of one template's history.
 */
package app.entity;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Queries on the templates, results and history tables; TemplateDaoImpl runs them through Room.
 */
public interface TemplateDao {
	long insertTemplate(TemplateEntity template);

	void saveTemplates(List<TemplateEntity> templates);

	void removeTemplate(int id);

	void insertResult(ParseResultEntity parseResult);

	void removeResult(int id);

	void insertHistory(HistoryEntity historyEntity);

	LiveData<List<TemplateEntity>> getTemplatesLiveData();

	ParseResultEntity getResult(int id);

	LiveData<List<HistoryEntity>> getHistoryLiveData(int templateId);

	TemplateEntity getTemplate(int id);

	List<TemplateEntity> getAllTemplates();

	List<TemplateEntity> getNotifyingTemplates();

	List<TemplateEntity> getWidgetTemplates();
}
