package com.calvevik.date.http.func;

import com.calvevik.date.http.cache.model.CacheResult;

import io.reactivex.functions.Function;

/** Takes the data out of a CacheResult. */
public class DataExtractor<T> implements Function<CacheResult<T>, T> {
    @Override
    public T apply(CacheResult<T> result) {
        return result.data;
    }
}
