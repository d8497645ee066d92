/*
 * Builds a sorted list of country display names, in the default locale, from every locale the JVM
 * offers plus "Northern Ireland", with empty names and duplicates left out. getAllCountries copies
 * the list into an array.
 */
package ie.Rennotec.Invoicing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountriesObject {

    List<String> sortedCountries = new ArrayList<>();

    public  CountriesObject() {

        List<String> countries = new ArrayList<>();

        Locale[] locales = Locale.getAvailableLocales();

        for (Locale locale : locales) {
            String name = locale.getDisplayCountry();
            // Many locales share a country or have none, so blank names are skipped and only the
            // first copy of each name is kept.
            if (!"".equals(name) && !countries.contains(name)) {
                countries.add(name);
            }
        }
        countries.add("Northern Ireland");
        Collections.sort(countries);

        for (String country : countries) {
            // This pass drops the added name again if a locale already supplied it.
            if(!sortedCountries.contains(country)) {
                sortedCountries.add(country);
            }
        }
    }

    /**
     * Get all countries in a String array as per current locale
     * @return String[]
     */
    public String[] getAllCountries(){
        String[] allCountries = new String[sortedCountries.size()];
        int i = 0;
        for(String s : sortedCountries){
            // The list never holds an empty name, so every array slot is filled.
            if(!s.equals("")) {
                allCountries[i] = s;
            }
            i++;
        }
        return allCountries;
    }
}
