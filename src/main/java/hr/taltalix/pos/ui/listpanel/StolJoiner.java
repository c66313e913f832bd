/*
 * Groups bills by table. One instance stands for a table number, counts the bills added to it and
 * keeps the waiter data of the bill that created it. Equality, hashing and ordering all use only
 * the table number, so a set or sorted map holds one entry per table. Further bills for that table
 * are counted by calling addRacun on the existing entry.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.pos.data.Racun;

public class StolJoiner implements Comparable {
        private int stol;

        /**
         * Starts at 1 because the constructing bill is already counted, so two later addRacun
         * calls give 3.
         */
        private int brojRacuna = 1;

        private String konobar = null;

        public StolJoiner(Racun racun) {
                // A table of -1 marks a bill with no table, which cannot be grouped.
                if (racun.getStol() == -1)
                        throw new IllegalArgumentException();
                this.stol = racun.getStol();
                // Only the first bill's waiter data is kept; addRacun does not change it.
                this.konobar = racun.getKonobarPodaci();
        }

        public void addRacun() {
                brojRacuna++;
        }

        @Override
        public int compareTo(Object o) {
                StolJoiner s = (StolJoiner) o;
                Integer i = new Integer(this.stol);
                // Orders by ascending table number, so table 3 sorts before table 12, in line with
                // equals.
                return i.compareTo(s.stol);
        }

        @Override
        public boolean equals(Object obj) {
                if (this == obj)
                        return true;
                if (!(obj instanceof StolJoiner))
                        return false;
                StolJoiner s = (StolJoiner) obj;
                return this.stol == s.stol;
        }

        @Override
        public int hashCode() {
                // Returns the table number itself, matching equals.
                return stol;
        }

        @Override
        public String toString() {
                return String.valueOf(stol);
        }

        public String getKonobar() {
                return konobar;
        }

        public int getStol() {
                return stol;
        }

        public int getBrojRacuna() {
                return brojRacuna;
        }

}
