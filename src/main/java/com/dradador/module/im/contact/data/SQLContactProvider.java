/*
 * Stores contacts in the XMPP database through an ORMLite Dao obtained in the constructor. Each
 * method catches SQLException and logs it, then falls back to a default result: null from
 * findByJID and findAll(), an empty list from findAll(key), and 0 from count. Both list queries
 * return only contacts of type CONTACT_FRIEND, sorted by namePinyin in ascending order. merge
 * finds the stored row by jid and then either creates a new row or updates the stored row under
 * its existing id.
 */
package com.dradador.module.im.contact.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dradador.module.im.ContactModule;
import com.dradador.module.im.XMPPDatabase;
import com.dradador.module.im.core.domain.Contact;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLContactProvider extends XMPPDatabase implements ContactProvider {
    private static final String TAG = SQLContactProvider.class.getName();
    private Dao<Contact, Integer> contactDao;

    public SQLContactProvider() {
        try {
            contactDao = getDao(Contact.class);
        } catch (SQLException e) {
            Log.e(TAG, "修改数据库失败", e);
        }
    }

    @Override
    public Contact findByJID(String jid) {
        Contact contact = null;
        try {
            QueryBuilder<Contact, Integer> queryBuilder = contactDao.queryBuilder();
            queryBuilder.where().eq("jid", jid);
            // Returns null both when no row has this jid and when the query fails.
            contact = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
        return contact;
    }

    @Override
    public List<Contact> findAll() {
        List<Contact> list = null;
        try {
            QueryBuilder<Contact, Integer> queryBuilder = contactDao.queryBuilder();
            // Only friend contacts; other types stored in the same table are left out.
            queryBuilder.where().eq("type", ContactModule.CONTACT_FRIEND);
            list = queryBuilder.orderBy("namePinyin", true).query();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
        // Null on a SQL error, unlike findAll(key), which always returns a list.
        return list;
    }

    @Override
    public List<Contact> findAll(String key) {
        List<Contact> list = null;
        try {
            QueryBuilder<Contact, Integer> queryBuilder = contactDao.queryBuilder();
            // Matches friends whose jid or pinyin starts with the key, or whose name or department
            // name contains it. For key "zh", the patterns are "zh%" and "%zh%". An empty key
            // gives "%" patterns, which match every friend that has any of the four columns
            // non-null.
            Where<Contact, Integer> where = queryBuilder.where();
            where.and(where.eq("type", ContactModule.CONTACT_FRIEND), where.or(where.like("jid", key + "%"), where.like("namePinyin", key + "%"), where.like("name", "%" + key + "%"),
                    where.like("deptName", "%" + key + "%")));
            list = queryBuilder.orderBy("namePinyin", true).query();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
        // Makes sure callers never get null from this overload.
        if (list == null)
            list = new ArrayList<Contact>();
        return list;
    }

    @Override
    public void insert(Contact item) {
        try {
            contactDao.create(item);
        } catch (SQLException e) {
            Log.e(TAG, "插入失败");
        }
    }

    @Override
    public void merge(Contact contact) {
        try {
            Contact stored = findByJID(contact.getJid());
            if (stored == null)
                contactDao.create(contact);
            else {
                // Copying the stored id makes update write over the existing row instead of adding
                // a duplicate.
                contact.setId(stored.getId());
                contactDao.update(contact);
            }
        } catch (SQLException e) {
            Log.e(TAG, "插入或更新失败");
        }
    }

    @Override
    public void update(Contact contact) {
        try {
            // ORMLite updates by id, so the contact must already carry its database id.
            contactDao.update(contact);
        } catch (SQLException e) {
            Log.e(TAG, "更新失败");
        }
    }

    @Override
    public void delete(String jid) {
        try {
            DeleteBuilder<Contact, Integer> deleteBuilder = contactDao.deleteBuilder();
            // Deletes every row with this jid, however many there are.
            deleteBuilder.where().eq("jid", jid);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(TAG, "删除失败");
        }
    }

    @Override
    public int count() {
        int result = 0;
        try {
            QueryBuilder<Contact, Integer> builder = contactDao.queryBuilder();
            builder.selectRaw("COUNT(*)");
            // Counts every row in the table whatever its type, so the result can differ from the
            // size of findAll().
            result = Integer.parseInt(contactDao.queryRaw(builder.prepareStatementString()).getFirstResult()[0]);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

}
