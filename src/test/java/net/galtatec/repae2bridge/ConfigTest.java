/*
 * Starts the mod with StandInLoader and checks the generated common TOML for the chamber section,
 * a numbered key and a comment, and checks that the static Config fields hold the defaults. It
 * then edits two values on disk, reloads, and checks which edits reach Config. The finally block
 * writes the original text back and reloads, so the file and Config end on their defaults even
 * when an assertion fails.
 */
package net.galtatec.repae2bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.Test;

/** J2: the common config file is written with its sections and defaults, and edits reach Config on reload. */
class ConfigTest {

    @Test
    void fileIsWrittenAndReloadedIntoConfig() throws Exception {
        StandInLoader game = StandInLoader.start();
        Path file = game.configDir().resolve("rep_ae2_bridge-common.toml");
        String original = Files.readString(file);

        assertTrue(original.contains("[chamber]"), original);
        assertTrue(original.contains("000_chamberMinSize = 3"), original);
        assertTrue(original.contains("#Enable Matter Foundry debug logging."), original);
        assertEquals(7, Config.chamberMaxSize);
        assertEquals(55.0, Config.chamberSpeedPerUnit);

        try {
            // Each replace needs the exact default text, key prefix included; if either no longer
            // matches, the file is written unchanged and the assertions below fail.
            Files.writeString(file, original
                    .replace("001_chamberMaxSize = 7", "001_chamberMaxSize = 9")
                    .replace("000_matterCellMaxTypes = 6", "000_matterCellMaxTypes = -1"));
            game.reloadConfigs();

            assertEquals(9, Config.chamberMaxSize);
            // Out of range: the default is kept.
            assertEquals(6, Config.matterCellMaxTypes);
        } finally {
            Files.writeString(file, original);
            game.reloadConfigs();
        }
        // Checked after the finally block, so it shows the restore and reload put the default 7
        // back.
        assertEquals(7, Config.chamberMaxSize);
    }
}
