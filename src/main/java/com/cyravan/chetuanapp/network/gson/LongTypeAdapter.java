/*
 * The long counterpart of the int adapter. It reads null, booleans, unparsable strings and numbers
 * that do not fit as 0 instead of throwing, and it writes a null Long as 0.
 */
package com.cyravan.chetuanapp.network.gson;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public class LongTypeAdapter extends TypeAdapter<Long> {

    @Override
    public void write(JsonWriter out, Long value) {
        try {
            // A null Long is written as 0, not as JSON null.
            out.value(value == null ? 0L : value);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Long read(JsonReader in) {
        long value = 0L;
        try {
            if (in.peek() == JsonToken.NULL) {
                // The null token is consumed so the reader moves on.
                in.nextNull();
                value = 0L;
                Log.e("TypeAdapter","null is not a number");
            } else {
                if (in.peek() == JsonToken.BOOLEAN) {
                    boolean bool = in.nextBoolean();
                    value = 0L;
                    Log.e("TypeAdapter" ,bool + " is not a number");
                } else {
                    if (in.peek() == JsonToken.STRING) {
                        String text = in.nextString();
                        try {
                            // For example, "42" gives 42. A string that cannot be parsed, such as
                            // "4.2", gives 0, and unlike the int adapter this case is not logged.
                            value = Long.parseLong(text);
                        } catch (Exception parseException) {
                            value = 0L;
                        }
                    } else {
                        // A fractional or out-of-range number throws here and stays unread; it is
                        // read off and gives 0.
                        try {
                            value = in.nextLong();
                        } catch (NumberFormatException numberException) {
                            Log.e("TypeAdapter", in.nextString() + " is not a long");
                            value = 0L;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any other failure, such as an array or object where a number is expected, ends here
            // and gives 0.
            Log.e("TypeAdapter" ,"Not a number", ex);
            value = 0L;
        }
        return value;

    }
}
