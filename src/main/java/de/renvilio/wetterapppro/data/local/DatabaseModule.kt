/*
 * Hilt module that provides one Room database for the application and exposes its three DAOs from
 * it. The database file "wetter.db" is opened with a migration from schema 1 to 2. That migration
 * rebuilds the cached weather table so that it is keyed by a text location key instead of the old
 * id. The DAO providers are not scoped, but each one delegates to the singleton database.
 */
package de.renvilio.wetterapppro.data.local

import android.content.Context

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.hilt.android.qualifiers.ApplicationContext

import de.renvilio.wetterapppro.data.local.dao.CachedWeatherDao
import de.renvilio.wetterapppro.data.local.dao.LocationDao
import de.renvilio.wetterapppro.data.local.dao.WarningDao

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    // Migration von Schema‑Version 1 auf 2.
    // Schritte: neue Tabelle anlegen, vorhandenen JSON-Bestand mit "legacy:"-Schlüssel
    // und festen Standortwerten übernehmen, alte Tabelle löschen, neue Tabelle umbenennen.
    private val migration1To2 = object : Migration(1, 2) {
        // SQLite cannot change a primary key in place, so the table is rebuilt by copying,
        // dropping and renaming, in that order. Dropping before the copy would lose the cached
        // rows.
        override fun migrate(db: SupportSQLiteDatabase) {
            // The columns must match CachedWeatherEntity exactly, because Room checks the schema
            // after migrating and throws if it differs.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS cached_weather_new (
                    `locationKey` TEXT NOT NULL,
                    `locationName` TEXT NOT NULL,
                    `country` TEXT,
                    `latitude` REAL NOT NULL,
                    `longitude` REAL NOT NULL,
                    `timezone` TEXT NOT NULL,
                    `json` TEXT NOT NULL,
                    `timestamp` INTEGER NOT NULL,
                    PRIMARY KEY(`locationKey`)
                )
                """.trimIndent()
            )
            // Each old row's locationId becomes a text key, so an id of 3 turns into 'legacy:3'.
            db.execSQL(
                """
                INSERT INTO cached_weather_new
                    (locationKey, locationName, country, latitude, longitude, timezone, json, timestamp)
                SELECT 'legacy:' || locationId, 'Wolfsburg', 'Deutschland', 52.4333, 10.7833,
                       'Europe/Berlin', json, timestamp
                FROM cached_weather
                """.trimIndent()
            )
            db.execSQL("DROP TABLE cached_weather")
            // The rename comes last so that the table name matches the entity's expected name
            // again.
            db.execSQL("ALTER TABLE cached_weather_new RENAME TO cached_weather")
        }
    }

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): WetterDatabase =
        // Datenbank mit der Migration von Version 1 auf 2 öffnen
        Room.databaseBuilder(context, WetterDatabase::class.java, "wetter.db").addMigrations(migration1To2).build()

    @Provides fun provideLocationDao(db: WetterDatabase): LocationDao = db.locationDao()
    @Provides fun provideCachedWeatherDao(db: WetterDatabase): CachedWeatherDao = db.cachedWeatherDao()
    @Provides fun provideWarningDao(db: WetterDatabase): WarningDao = db.warningDao()
}
