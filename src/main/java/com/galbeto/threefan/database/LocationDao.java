/*
 * One SQLite helper is shared by every LocationDao in the process; the first instance creates it
 * from the application context. Queries list countries, the states of a country and the cities of
 * a state, or find one of them by name. Each query runs raw SQL on the readable database and
 * builds beans, deriving firstSpell from the name's first letter. The first getReadableDatabase
 * call creates the tables and loads the whole asset, so the first query carries that cost.
 */
package com.galbeto.threefan.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.CityBean;
import com.galbeto.threefan.bean.CountryBean;
import com.galbeto.threefan.bean.StateBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Place names (countries, their states, the states' cities) in the SQLite DB ThreeFanApp.DB_NAME.
 * On first open the DB is filled from the asset geonames.csv, whose lines are
 * "country,id,code,name", "state,id,countryId,name" or "city,id,stateId,name".
 * Name look-ups ignore case; ids are passed as strings, as the callers hold them.
 */
public class LocationDao {
    private static final String ASSET_NAME = "geonames.csv";
    /**
     * The helper is static so all instances open the database through one object; it is created
     * under the class lock in the constructor.
     */
    private static DbHelper dbHelper;

    public LocationDao(Context context) {
        synchronized (LocationDao.class) {
            if (dbHelper == null) {
                // The application context keeps the helper from holding on to the component that
                // built the first LocationDao.
                dbHelper = new DbHelper(context.getApplicationContext());
            }
        }
    }

    public List<CountryBean> queryAllCountry() {
        // There is no ORDER BY, so callers that need alphabetical order must sort the returned
        // list.
        return queryCountries("SELECT id, code, name FROM country", new String[0]);
    }

    public CountryBean queryCountryByName(String name) {
        if (name == null) {
            return null;
        }
        // COLLATE NOCASE folds only ASCII letters, so accented letters must match exactly. If
        // several rows match, the first row SQLite returns wins.
        List<CountryBean> list = queryCountries("SELECT id, code, name FROM country WHERE name = ? COLLATE NOCASE", new String[]{name});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<StateBean> queryStateByCountryId(String countryId) {
        // The id is bound as text; with country_id's INTEGER affinity SQLite compares it as a
        // number, so "12" matches 12.
        return queryStates("SELECT id, name FROM state WHERE country_id = ?", new String[]{countryId});
    }

    public StateBean queryStateByNameAndCountryID(String name, String countryId) {
        if (name == null) {
            return null;
        }
        // The same state name can appear under several countries, so the country id narrows the
        // match.
        List<StateBean> list = queryStates("SELECT id, name FROM state WHERE name = ? COLLATE NOCASE AND country_id = ?", new String[]{name, countryId});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<CityBean> queryCityByStateId(String stateId) {
        return queryCities("SELECT id, name FROM city WHERE state_id = ?", new String[]{stateId});
    }

    public CityBean queryCityByNameAndStateID(String name, String stateId) {
        if (name == null) {
            return null;
        }
        List<CityBean> list = queryCities("SELECT id, name FROM city WHERE name = ? COLLATE NOCASE AND state_id = ?", new String[]{name, stateId});
        return list.isEmpty() ? null : list.get(0);
    }

    private List<CountryBean> queryCountries(String sql, String[] args) {
        List<CountryBean> list = new ArrayList<>();
        // try-with-resources closes the cursor even if a getter throws, while the database itself
        // stays open in the helper.
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(2);
                // Columns are read by position, so the SELECT must list id, code and name in that
                // order.
                list.add(new CountryBean(name, cursor.getString(1), cursor.getInt(0), firstSpell(name)));
            }
        }
        return list;
    }

    private List<StateBean> queryStates(String sql, String[] args) {
        List<StateBean> list = new ArrayList<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                StateBean bean = new StateBean();
                // Columns are read by position here as well: id first, then name.
                bean.setSttId(cursor.getInt(0));
                bean.setName(cursor.getString(1));
                bean.setFirstSpell(firstSpell(bean.getName()));
                list.add(bean);
            }
        }
        return list;
    }

    private List<CityBean> queryCities(String sql, String[] args) {
        List<CityBean> list = new ArrayList<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                CityBean bean = new CityBean();
                bean.setCitId(cursor.getInt(0));
                bean.setName(cursor.getString(1));
                bean.setFirstSpell(firstSpell(bean.getName()));
                list.add(bean);
            }
        }
        return list;
    }

    private static String firstSpell(String name) {
        // Example: "texas" gives "T". An empty name throws StringIndexOutOfBoundsException, and
        // toUpperCase uses the default locale, so in a Turkish locale "i" becomes "İ".
        return name.substring(0, 1).toUpperCase();
    }

    private static class DbHelper extends SQLiteOpenHelper {
        private final Context context;

        DbHelper(Context context) {
            // Raising the version number would call onUpgrade, which leaves the existing tables as
            // they are.
            super(context, ThreeFanApp.DB_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Ids come from the CSV rather than being generated, because state.country_id and
            // city.state_id refer to them.
            db.execSQL("CREATE TABLE country (id INTEGER PRIMARY KEY, code TEXT, name TEXT NOT NULL)");
            db.execSQL("CREATE TABLE state (id INTEGER PRIMARY KEY, country_id INTEGER NOT NULL, name TEXT NOT NULL)");
            db.execSQL("CREATE TABLE city (id INTEGER PRIMARY KEY, state_id INTEGER NOT NULL, name TEXT NOT NULL)");
            // The indexes serve the country_id and state_id look-ups.
            db.execSQL("CREATE INDEX state_country ON state (country_id)");
            db.execSQL("CREATE INDEX city_state ON city (state_id)");
            // Each statement is compiled once, and every line rebinds all three of its values
            // before executeInsert.
            SQLiteStatement country = db.compileStatement("INSERT INTO country (id, code, name) VALUES (?, ?, ?)");
            SQLiteStatement state = db.compileStatement("INSERT INTO state (id, country_id, name) VALUES (?, ?, ?)");
            SQLiteStatement city = db.compileStatement("INSERT INTO city (id, state_id, name) VALUES (?, ?, ?)");
            // onCreate runs inside the helper's transaction, so a failed load leaves no DB behind.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(ASSET_NAME), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // A limit of 4 keeps commas inside the name, so "city,7,3,Washington, D.C."
                    // keeps "Washington, D.C." as the name.
                    String[] parts = line.split(",", 4);
                    // Blank or short lines are skipped.
                    if (parts.length < 4) {
                        continue;
                    }
                    // Any type other than country or state, city included, goes to the city table.
                    SQLiteStatement statement = city;
                    if ("country".equals(parts[0])) {
                        statement = country;
                    } else if ("state".equals(parts[0])) {
                        statement = state;
                    }
                    // A non-numeric id throws NumberFormatException, which is not caught here and
                    // so ends the whole load.
                    statement.bindLong(1, Long.parseLong(parts[1]));
                    // Countries bind a text code in the second slot, while states and cities bind
                    // their parent's numeric id there.
                    if (statement == country) {
                        statement.bindString(2, parts[2]);
                    } else {
                        statement.bindLong(2, Long.parseLong(parts[2]));
                    }
                    statement.bindString(3, parts[3]);
                    // A repeated id breaks the PRIMARY KEY, and executeInsert then throws, which
                    // also ends the load.
                    statement.executeInsert();
                }
            } catch (IOException e) {
                // The exception is rethrown unchecked so that opening the database fails rather
                // than leaving empty tables.
                throw new IllegalStateException("Cannot load " + ASSET_NAME, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only schema.
        }
    }
}
