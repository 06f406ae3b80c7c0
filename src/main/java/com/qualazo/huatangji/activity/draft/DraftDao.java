/*
 * Wraps the ORMLite Dao for the DraftBean table, obtained in the constructor from the shared
 * ORMDataBaseHelper. add inserts a draft and get looks one up by id; both catch SQLException and
 * only print it, so callers get no failure signal beyond a null result.
 */
package com.qualazo.huatangji.activity.draft;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 
 * 草稿箱存储类
 * 
 * */
public class DraftDao {
	private ORMDataBaseHelper helper;
	private Dao<DraftBean, Integer> DraftDaoOpe;
	private Context context;

	public DraftDao(Context context) {
		this.context = context;
		try {
			// If the helper or Dao lookup throws, DraftDaoOpe stays null and later calls on it
			// will fail.
			helper = ORMDataBaseHelper.getHelper(context);
			DraftDaoOpe = helper.getDao(DraftBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public Dao<DraftBean, Integer> getDraftDaoOpe() {
		return DraftDaoOpe;
	}

	public void setDraftDaoOpe(Dao<DraftBean, Integer> draftDaoOpe) {
		DraftDaoOpe = draftDaoOpe;
	}

	/**
	 * 向表中添加数据
	 * 
	 * */
	public void add(DraftBean draft) {
		try {
			DraftDaoOpe.create(draft);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到指定的草稿箱
	 * 
	 * */
	public DraftBean get(int id) {
		DraftBean draftBean = null;
		try {
			DraftDaoOpe.queryForAll().size();
			// Returns null when no row has this id or when the query throws.
			draftBean = DraftDaoOpe.queryForId(id);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return draftBean;
	}

}
