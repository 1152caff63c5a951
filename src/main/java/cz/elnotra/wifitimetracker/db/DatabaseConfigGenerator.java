/*
 * Command-line entry point that regenerates the ORMLite table config that DbHelper loads from
 * R.raw.ormlite_config. The relative path resolves against the working directory.
 */
package cz.elnotra.wifitimetracker.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigGenerator extends OrmLiteConfigUtil {

    public static void main(String[] args) throws SQLException, IOException {
        writeConfigFile(new File("src/main/res/raw/ormlite_config.txt"));
    }

}
