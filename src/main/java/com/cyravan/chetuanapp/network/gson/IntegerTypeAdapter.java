package com.cyravan.chetuanapp.network.gson;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Lenient reader: null, booleans, non-numeric strings and any read error become 0 instead of
 * failing the whole parse.
 */
public class IntegerTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) {
        try {
            // A null Integer is written as 0, so this adapter never emits JSON null.
            out.value(value == null ? 0 : value);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Integer read(JsonReader in) {
        int e = 0;
        try {
            if (in.peek() == JsonToken.NULL) {
                // The null token must be consumed, or the reader would stay on it for the next
                // value.
                in.nextNull();
                e = 0;
                Log.e("TypeAdapter","null is not a number");
            } else {
                if (in.peek() == JsonToken.BOOLEAN) {
                    boolean itemName1 = in.nextBoolean();
                    e = 0;
                    Log.e("TypeAdapter" ,itemName1 + " is not a number");
                } else {
                    if (in.peek() == JsonToken.STRING) {
                        String itemName = in.nextString();
                        try {
                            // "12" gives 12, while "12.5" or "" give 0.
                            e = Integer.parseInt(itemName);
                        } catch (Exception parseException) {
                            e = 0;
                            Log.e("TypeAdapter",itemName + " is not a number");
                        }
                    } else {
                        // A fractional or out-of-range number makes nextInt throw and stay unread;
                        // it is read off here and gives 0.
                        try {
                            e = in.nextInt();
                        } catch (NumberFormatException numberException) {
                            Log.e("TypeAdapter", in.nextString() + " is not an int");
                            e = 0;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("TypeAdapter" ,"Not a number", ex);
            e = 0;
        }
        return e;

    }
}
