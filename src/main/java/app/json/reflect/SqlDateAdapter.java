package app.json.reflect;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import q8.n_2;
import q8.p_2;
import q8.q_2;

public final class SqlDateAdapter extends p_2 {
    public static final q_2 FACTORY = new q_2() {
        @Override
        public p_2 create(q8.e_2 gson, w8.a_2 type) {
            SqlDateAdapter sqlDateAdapter;
            if (type.c() == Date.class) {
                sqlDateAdapter = new SqlDateAdapter();
            } else {
                sqlDateAdapter = null;
            }
            return sqlDateAdapter;
        }
    };
    /**
     * SimpleDateFormat keeps mutable state, so every use goes through synchronized methods. Month
     * names follow the default locale, so text written under another locale may fail to parse.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    public synchronized void writeDate(x8.c_2 out, Date date) {
        out.H0(date == null ? null : this.format.format(date));
    }

    @Override
    public void write(x8.c_2 out, Object dateObj) {
        writeDate(out, (Date) dateObj);
    }

    @Override
    public synchronized Date read(x8.a_2 in) {
        if (in.B0() == x8.b_2.NULL) {
            in.r0();
            return null;
        }
        try {
            return new Date(this.format.parse(in.x0()).getTime());
        } catch (ParseException e) {
            throw new n_2(e);
        }
    }
}
