/*
 * Checks, under Robolectric, that the country repository copies its bundled language database on
 * first use and answers lookups from it. It also checks that the locale helper reports the
 * configured country as an ISO-3 code.
 */
package app.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.lb.country.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The language table of the bundled country_v2.db, and the device's ISO-3 country. */
@RunWith(RobolectricTestRunner.class)
public class CountryLookupTest {

    /**
     * The first test asserts that no database exists yet, which relies on Robolectric giving each
     * test a fresh application with its own file directories.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void freshInstallCopiesTheAssetAndListsItsLanguages() {
        // No database exists yet on a fresh install: the helper copies the asset first.
        assertFalse(context.getDatabasePath("country_v2.db").exists());
        List<Language> languages = CountryRepository.getInstance(context).getAllLanguages();
        // The bundled table holds 20 languages, with English and its two-letter code first.
        assertEquals(20, languages.size());
        assertEquals("English", languages.get(0).getName());
        assertEquals("en", languages.get(0).getCode());
    }

    @Test
    public void findLanguageByCodeOrFallBack() {
        CountryRepository repository = CountryRepository.getInstance(context);
        // A known code returns its row, so the null fallback is never used on a hit.
        Language german = repository.findLanguage("de", null);
        assertEquals("Deutsch", german.getName());
        assertEquals("de", german.getCode());

        Language fallback = new Language();
        // An unknown code and a null code both hand back the very fallback instance, checked by
        // identity rather than by equality.
        assertSame(fallback, repository.findLanguage("xx", fallback));
        assertSame(fallback, repository.findLanguage(null, fallback));
        // The repository still answers after the failed lookups: opens and closes stay paired.
        assertTrue(repository.getAllLanguages().size() > 0);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void iso3CountryFollowsTheConfiguration() {
        // The fr-rFR qualifier puts the configuration in France, whose ISO-3 code is FRA.
        assertEquals("FRA", LocaleUtils.getIso3Country(context));
    }
}
