/*
 * Reads any JSON value as an int without throwing; anything it cannot read becomes 0 and is
 * logged. Null is written as 0.
 */
package com.cyravan.chetuanapp.network.gson;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public class IntegerTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) {
        try {
            // A null Integer is written as 0, not as JSON null.
            out.value(value == null ? 0 : value);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Integer read(JsonReader in) {
        int value = 0;
        try {
            if (in.peek() == JsonToken.NULL) {
                // The null token is consumed so the reader moves on to the next value.
                in.nextNull();
                value = 0;
                Log.e("TypeAdapter","null is not a number");
            } else {
                if (in.peek() == JsonToken.BOOLEAN) {
                    // The boolean is consumed and replaced by 0.
                    boolean bool = in.nextBoolean();
                    value = 0;
                    Log.e("TypeAdapter" ,bool + " is not a number");
                } else {
                    if (in.peek() == JsonToken.STRING) {
                        String text = in.nextString();
                        try {
                            // For example, "42" gives 42, while "4.2" or "abc" gives 0.
                            value = Integer.parseInt(text);
                        } catch (Exception parseException) {
                            value = 0;
                            Log.e("TypeAdapter",text + " is not a number");
                        }
                    } else {
                        // A fractional or out-of-range number makes nextInt throw and stay unread;
                        // it is read off here and gives 0.
                        try {
                            value = in.nextInt();
                        } catch (NumberFormatException numberException) {
                            Log.e("TypeAdapter", in.nextString() + " is not an int");
                            value = 0;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any other failure ends here and gives 0. This includes an array or object where a
            // number is expected, or a read error.
            Log.e("TypeAdapter" ,"Not a number", ex);
            value = 0;
        }
        return value;

    }
}
