/*
 * Lets Glide load an image from an in-memory byte array by turning the array into the data type a
 * decoder expects. The two factories each plug in a DataConverter, one for ByteBuffer and one for
 * InputStream. The loader then pairs a cache key with a fetcher that converts the array and hands
 * the result back straight away.
 */
package unnamed;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * ModelLoader for byte arrays that converts the array into the requested data type.
 */
public class ByteArrayLoader<Data> implements ModelLoader<byte[], Data> {

  private final DataConverter<Data> converter;

  /**
   * Holds the array and converter until Glide asks for data. No I/O or threading is involved.
   */
  public static class ByteArrayFetcher<Data> implements DataFetcher<Data> {

    private final byte[] bytes;
    private final DataConverter<Data> converter;

    ByteArrayFetcher(byte[] bytes, DataConverter<Data> converter) {
      this.bytes = bytes;
      this.converter = converter;
    }

    @Override
    public void loadData(
        Priority priority, DataFetcher.DataCallback<? super Data> callback) {
      // Converts synchronously and calls back on the calling thread. Every call converts the same
      // array again.
      callback.onDataReady(converter.convert(bytes));
    }

    /**
     * No stream or buffer is retained, so there is nothing to release or interrupt.
     */
    @Override
    public void cleanup() {
      // Do nothing.
    }

    @Override
    public void cancel() {
      // Do nothing.
    }

    @Override
    public Class<Data> getDataClass() {
      return converter.getDataClass();
    }

    @Override
    public DataSource getDataSource() {
      // Reported as local data, because the bytes are already in memory.
      return DataSource.LOCAL;
    }
  }

  public static class ByteBufferFactory implements ModelLoaderFactory<byte[], ByteBuffer> {

    @Override
    public ModelLoader<byte[], ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
      return new ByteArrayLoader<>(new DataConverter<ByteBuffer>() {
        @Override
        public Class<ByteBuffer> getDataClass() {
          return ByteBuffer.class;
        }

        @Override
        public ByteBuffer convert(byte[] bytes) {
          // The buffer is backed by the array itself, so later writes to the array show through to
          // the decoder.
          return ByteBuffer.wrap(bytes);
        }
      });
    }

    @Override
    public void teardown() {}
  }

  public static class InputStreamFactory implements ModelLoaderFactory<byte[], InputStream> {

    @Override
    public ModelLoader<byte[], InputStream> build(MultiModelLoaderFactory multiFactory) {
      return new ByteArrayLoader<>(new DataConverter<InputStream>() {
        @Override
        public Class<InputStream> getDataClass() {
          return InputStream.class;
        }

        @Override
        public InputStream convert(byte[] bytes) {
          // Reads directly from the array without copying it.
          return new ByteArrayInputStream(bytes);
        }
      });
    }

    @Override
    public void teardown() {}
  }

  public ByteArrayLoader(DataConverter<Data> converter) {
    this.converter = converter;
  }

  @Override
  public LoadData<Data> buildLoadData(
      byte[] model, int width, int height, Options options) {
    // ObjectKey compares with the array's equals, which is identity, so two arrays with equal
    // contents produce different cache keys.
    return new LoadData<>(new ObjectKey(model), new ByteArrayFetcher<>(model, converter));
  }

  @Override
  public boolean handles(byte[] model) {
    // Accepts every byte array, including an empty one; failures surface only when decoding.
    return true;
  }

  /**
   * Interface for general conversion of byte arrays to data.
   *
   * @param <Data> The type of the data.
   */
  public interface DataConverter<Data> {
    /**
     * Returns the {@link Class} of the data.
     */
    Class<Data> getDataClass();

    /**
     * Converts the byte array to data.
     */
    Data convert(byte[] data);
  }
}
