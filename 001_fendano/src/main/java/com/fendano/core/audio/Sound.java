/*
 * Loads an audio file into an OpenAL buffer and binds it to a new source, whose id is what the
 * AudioEngine calls act on. load reads the whole file through Java Sound and picks an OpenAL
 * format from its channel count and sample size. It then uploads the bytes at the file's sample
 * rate and creates the source last. A clone shares the buffer but gets its own source, so copies
 * can play at the same time. destroy deletes both the source and the buffer.
 */
package com.fendano.core.audio;

import com.fendano.core.resource.LoadableResource;
import com.fendano.core.resource.ResourceList;

import java.io.File;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.lwjgl.BufferUtils;

import static org.lwjgl.openal.AL10.*;

public class Sound extends LoadableResource
{
	public static final ResourceList<Sound> list = new ResourceList<>("res/audio", Sound.class);
	private int bufId, sourceId;
	public Sound(File path) throws Exception
	{
		super(path);
	}
	@Override
	public void load() throws Exception
	{
		//Allocate sound buffer
		bufId = alGenBuffers();
		//Open audio stream
		AudioInputStream in = AudioSystem.getAudioInputStream(path);
		for(AudioFileFormat.Type t : AudioSystem.getAudioFileTypes())
		{
			System.out.println(t.getExtension());
		}
		//Find audio format
		int bitSize = in.getFormat().getSampleSizeInBits(), format = AL_FORMAT_MONO8, channels = in.getFormat().getChannels();
		//Decide which format to use
		if(channels == 1 && bitSize == 8)
		{
			format = AL_FORMAT_MONO8;
		}
		else if(channels == 1 && bitSize == 16)
		{
			format = AL_FORMAT_MONO16;
		}
		else if(channels == 2 && bitSize == 8)
		{
			format = AL_FORMAT_STEREO8;
		}
		else if(channels == 2 && bitSize == 16)
		{
			format = AL_FORMAT_STEREO16;
		}
		else//Unsupported format
		{
			System.out.println("Format Unsupported");
			in.close();
			alDeleteBuffers(bufId);
			throw new UnsupportedAudioFileException("Unsupported bit size or channel count.");
		}
		// The whole stream is read to its end, however many reads that takes.
		byte[] array = in.readAllBytes();
		ByteBuffer buf = BufferUtils.createByteBuffer(array.length);
		buf.put(array);
		// flip sets the limit to the bytes written and the position to zero, so alBufferData reads
		// exactly the file's data.
		buf.flip();
		in.close();
		alBufferData(bufId, format, buf, (int)in.getFormat().getSampleRate());
		buf.clear();
		sourceId = alGenSources();
		alSourcei(sourceId, AL_BUFFER, bufId);
	}
	public Sound(int bufferID) throws Exception
	{
		bufId = bufferID;
		sourceId = alGenSources();
		alSourcei(sourceId, AL_BUFFER, bufId);
	}
	@Override
	public void destroy() throws Exception
	{
		alDeleteSources(sourceId);
		alDeleteBuffers(bufId);
	}
	@Override
	public Sound clone()
	{
		try
		{
			return new Sound(bufId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	public int getID()
	{
		return sourceId;
	}
}
