package pl.com.rennemex.android.pwsk;

import java.math.BigInteger;

public final class UuidCodeGenerator {

    private static final BigInteger SIXTEEN = new BigInteger("16");

    // Builds one hexadecimal digit per dash-separated group of the given UUID.
    public static String uuidCode(final String uuid) {
        // A standard UUID has five groups and gives a five-digit code.
        String[] tokens = uuid.split("-");
        BigInteger totalSum = BigInteger.ZERO;
        for ( final String token : tokens ) {
            totalSum = totalSum.add(getSum(token));
        }
        final StringBuilder sb = new StringBuilder();
        for ( final String token : tokens ) {
            // getSum never returns less than 263, so mod never divides by zero; mod 16 keeps each
            // result to one digit, 0 to f.
            final BigInteger code = totalSum.mod(getSum(token)).mod(SIXTEEN);
            sb.append(code.toString(16));
        }
        return sb.toString();
    }

    // Sums the hexadecimal values of every suffix of the token; sums below 263 are replaced by 877.
    private static BigInteger getSum(final String token) {
        BigInteger total = BigInteger.ZERO;
        for ( int i=0; i<token.length(); ++i ) {
            String substring = token.substring(i);
            // A non-hex character throws NumberFormatException. For "1a", the suffixes sum to 26 +
            // 10 = 36.
            final BigInteger value = new BigInteger(substring, 16);
            total = total.add(value);
        }
        if ( total.compareTo(new BigInteger("263")) < 0 ) {
            return new BigInteger("877");
        }
        return total;
    }
}
