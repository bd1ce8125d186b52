//This class contains a single static method
//that returns the moon phases of a month
//
final class MoonPhases {

    
    /**
     * Returns six strings: the month name, then up to five "day:phase" entries, with "" for unused
     * slots.
     */
    public static String[] getMoonPhases(int month, int year) {

        // Any year other than 2008 returns these six empty strings unchanged.
        String [] result      = { "", "", "", "", "", "" };
        // Index 0 is "", so assigning fase[0] empties a slot.
        String [] fase        = { "", "NOVA", "Q Crescente", "CHEIA", "Q Minguante" };
        // Index 0 is a filler so that month numbers 1 to 12 index directly; a month above 12 or
        // below 0 throws.
        String [] monthsNames = { "+", "Janeiro", "Fevereiro", "Mar\u00e7o", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro" };

        //will only calculate moon phases for the year defined within this class
        if ( year == 2008 ) {
            result[0] = monthsNames[month];
            // In 2008, a month of 0 gives only the filler name and no phases.
            switch ( month ) {
                case 1:
                    // Single-digit days get a leading space so the day field is always two
                    // characters wide.
                    result[1] = " 8:" + fase[1];
                    result[2] = "15:" + fase[2];
                    result[3] = "22:" + fase[3];
                    result[4] = "30:" + fase[4];
                    result[5] = fase[0];
                    break;

                case 2:
                    result[1] = " 7:" + fase[1];
                    result[2] = "14:" + fase[2];
                    result[3] = "21:" + fase[3];
                    result[4] = "28:" + fase[4];
                    result[5] = fase[0];
                    break;

                case 3:
                    result[1] = " 7:" + fase[1];
                    result[2] = "14:" + fase[2];
                    result[3] = "21:" + fase[3];
                    result[4] = "29:" + fase[4];
                    result[5] = fase[0];
                    break;

                case 4:
                    result[1] = " 6:" + fase[1];
                    result[2] = "12:" + fase[2];
                    result[3] = "20:" + fase[3];
                    result[4] = "28:" + fase[4];
                    result[5] = fase[0];
                    break;

                case 5:
                    result[1] = " 5:" + fase[1];
                    result[2] = "12:" + fase[2];
                    result[3] = "19:" + fase[3];
                    result[4] = "27:" + fase[4];
                    result[5] = fase[0];
                    break;

                case 6:
                    result[1] = " 3:" + fase[1];
                    result[2] = "10:" + fase[2];
                    result[3] = "18:" + fase[3];
                    result[4] = "26:" + fase[4];
                    result[5] = fase[0];
                    break;

                case 7:
                    result[1] = " 2:" + fase[1];
                    result[2] = "10:" + fase[2];
                    result[3] = "18:" + fase[3];
                    result[4] = "25:" + fase[4];
                    result[5] = fase[0];
                    break;

                case 8:
                    result[1] = " 1:" + fase[1];
                    result[2] = " 8:" + fase[2];
                    result[3] = "16:" + fase[3];
                    result[4] = "23:" + fase[4];
                    // Two phases of the same kind fall in this month, so all five slots are used.
                    result[5] = "30:" + fase[1];
                    break;

                case 9:
                    // From here on the month starts with a different phase, so the phase order in
                    // the slots changes.
                    result[1] = " 7:" + fase[2];
                    result[2] = "15:" + fase[3];
                    result[3] = "22:" + fase[4];
                    result[4] = "29:" + fase[1];
                    result[5] = fase[0];
                    break;

                case 10:
                    result[1] = " 7:" + fase[2];
                    result[2] = "14:" + fase[3];
                    result[3] = "21:" + fase[4];
                    result[4] = "28:" + fase[1];
                    result[5] = fase[0];
                    break;

                case 11:
                    result[1] = " 6:" + fase[2];
                    result[2] = "13:" + fase[3];
                    result[3] = "19:" + fase[4];
                    result[4] = "27:" + fase[1];
                    result[5] = fase[0];
                    break;

                case 12:
                    result[1] = " 5:" + fase[2];
                    result[2] = "12:" + fase[3];
                    result[3] = "19:" + fase[4];
                    result[4] = "27:" + fase[1];
                    result[5] = fase[0];
                    break;

            }//end of: switch month
        }//end of: if year = 2008
        
        return result;

    }//end of: getMoonPhases(month, year) Method

}
