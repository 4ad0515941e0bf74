/*
 * Turns spans into a byte stream and back, one record per span: an int span code, int start, int
 * end, then the payload written by the serializer registered for that code. Serializers are looked
 * up by code when reading and by the span's exact runtime class when writing. The Serializer and
 * Deserializer are inner instances sharing the parser's two lookup tables.
 */
package com.elnovex.widget.inkBrowser.bridge.span;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class SpanParser {

    private Hashtable<Integer, SpanSerializer> integerMaps;
    private Hashtable<Class, SpanSerializer> classMaps;

    private Deserializer mDeserializer;
    private Serializer   mSerializer;

    public SpanParser(){
        integerMaps = new Hashtable<Integer, SpanSerializer>();
        classMaps   = new Hashtable<Class, SpanSerializer>();
        mDeserializer = new Deserializer();
        mSerializer = new Serializer();
        init();
    }

    private void init(){
        addSpanSerilaizer(new ForegroundColorSpanSerializer());
    }

    public Serializer getSerializer(){
        return mSerializer;
    }

    public Deserializer getDeserializer(){
        return mDeserializer;
    }

    public boolean isSupportedSpan(Object ob){
        if (getSpanSerilaizer(ob) != null){
            return true;
        }
        return false;
    }

    /**
     * Registering a serializer whose code or class is already present replaces the earlier entry
     * in that table.
     */
    private void addSpanSerilaizer(SpanSerializer sl){
        integerMaps.put(Integer.valueOf(sl.getSpanName()), sl);
        classMaps.put(sl.getSpanClass(), sl);
    }

    SpanSerializer getSpanSerilaizer(int spanName){
        return integerMaps.get(Integer.valueOf(spanName));
    }

    /**
     * Exact class match only: a subclass of a registered span type has no entry and counts as
     * unsupported.
     */
    SpanSerializer getSpanSerilaizer(Object ob){
        return classMaps.get(ob.getClass());
    }

    public class Deserializer{
        private DataInputStream input;
        private ByteArrayInputStream bios;
        private int start;
        private int end;
        private Object span;

        /**
         * An end of -1 marks that no record has been read yet.
         */
        public void clear(){
            start = 0;
            end = -1;
            span = null;
            input = null;
        }

        /**
         * load must run before hasNext or next, since both use the streams it creates.
         */
        public void load(byte[] data){
            clear();
            bios = new ByteArrayInputStream(data);
            input = new DataInputStream(bios);
        }

        public boolean hasNext(){
            if(bios.available()>0)
                return true;
            return false;
        }

        /**
         * Reads one record and keeps its span and offsets for the getters. An unknown code throws;
         * a truncated record, such as a foreground-color record cut short of its 16 bytes, returns
         * null.
         */
        public Object next(){
            try{
                int name = input.readInt();
                SpanSerializer sl = getSpanSerilaizer(name);
                if( sl == null){
                    throw new RuntimeException("unsupport span name = " + name);
                }
                start = input.readInt();
                end   = input.readInt();
                span = sl.readObject(input);
                return span;
            }catch (IOException e){
                span = null;
            }
            return null;
        }

        public Object getSpan(){
            return span;
        }

        public int getStart(){
            return start;
        }

        public int getEnd(){
            return end;
        }
    }

    public  class Serializer{
        private DataOutputStream output;
        private ByteArrayOutputStream bios;

        public Serializer(){
            bios = new ByteArrayOutputStream(100);
            output = new DataOutputStream(bios);
        }

        public void clear(){
            bios.reset();
        }

        public void addSpan(Object ob, int start, int end){
            SpanSerializer sl = getSpanSerilaizer(ob);
            if(sl == null){
                throw new RuntimeException("unsupport save span class :" + ob.getClass().getName());
            }else{
                try{
                    output.writeInt(sl.getSpanName());
                    output.writeInt(start);
                    output.writeInt(end);
                    sl.writeObject(ob, output);
                } catch (IOException e){
                    throw new RuntimeException("add span error");
                }
            }
        }

        /**
         * Returns every record added since the last serialize or clear, then resets, so two color
         * spans give 32 bytes and an immediate second call gives none.
         */
        public byte[] serialize(){
            byte[] ret = bios.toByteArray();
            bios.reset();
            return ret;
        }
    }
}
